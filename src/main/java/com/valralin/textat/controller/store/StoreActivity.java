/*
 * Shows a store screen with two tabs, a market list of Play Store in-app items and a reward list
 * of event and carrot-piece items, both filled from one server request. On create, a billing
 * client is built and connected, then LoadCarrotStoreListTask fetches the item list as JSON and
 * sorts it into the market and reward lists; a tab click copies one of them into the list the
 * adapter displays. A purchase goes through purchase (SKU query, then billing flow), then the
 * purchase listener consumes it and LoadItemTask posts its JSON and signature to the server,
 * copying the reply into the current user's carrot, piece and subscription fields. Reward rows go
 * through eventDlg, which opens an event page, an invite link or LoadEventItemTask. selectedItem
 * links the tapped row to the later billing callback, and the progress dialog shown in purchase is
 * dismissed by the billing callbacks or by LoadItemTask.
 */
package com.valralin.textat.controller.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.StoreListAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.dialog.RotateProgressDialog;
import com.valralin.textat.controller.EventActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.dao.TextAtDaoManager;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.StoreItem;
import com.valralin.textat.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the two tab buttons; the tagIndex taken by purchase and eventDlg is a
 * position in carrotStoreList, the list the adapter currently shows.
 */
public class StoreActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    private static final String LOG = "STORE_ACTIVITY";

    /**
     * matches() in getCarrotCount needs the whole count text to fit this form; group 1 is the
     * digit run, which becomes the carrot amount.
     */
    private static final Pattern carrotItem = Pattern.compile("당근 ([0-9]+)개");

    private static final int PLAYSTORE_REQUEST = 1;

    /**
     * The adapter holds this exact list object, so it is cleared and refilled per tab rather than
     * replaced.
     */
    private List<StoreItem> carrotStoreList;
    /**
     * Market and reward items parsed from the server; they are only copied from when a tab is
     * loaded.
     */
    private List<StoreItem> carrotMarketStoreList;
    private List<StoreItem> carrotPieceStoreList;

    private StoreListAdapter storeListAdapter;

    private Dialog dialog;

    private BillingClient billingClient;

    /**
     * Set in purchase and read later in the purchase listener, to pass the chosen item's count
     * text on to LoadItemTask.
     */
    private StoreItem selectedItem;

    /**
     * -1 means no tab loaded yet, so the first setStoreListLoad call with 0 or 1 always fills the
     * list.
     */
    private int currentTab = -1;
    private Button marketTab;
    private Button rewardTab;

    private ListView listView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if ( isRestart() )
            return;

        setContentView( R.layout.activity_store );

        setTitle( getString( R.string.carrot_store ) );

        setCloseRightBtn( R.anim.slide_down );

        // The dialog has to exist before the billing callbacks or purchase can show or dismiss it.
        createDialog();

        marketTab = ( Button ) findViewById( R.id.store_market_tab );
        marketTab.setOnClickListener( this );

        rewardTab = ( Button ) findViewById( R.id.store_reward_tab );
        rewardTab.setOnClickListener( this );

        // Creates the lists and the adapter before the load task starts filling them.
        initAdapter();
        initCarrotStoreList();
    }

    @Override
    public void onClick( View view ) {
        // Both buttons are cleared first, so only the clicked one ends up selected.
        unselectedTab();

        switch ( view.getId() ) {
            case R.id.store_market_tab:
                marketTab.setSelected( true );
                setStoreListLoad( 0 );
                break;
            case R.id.store_reward_tab:
                rewardTab.setSelected( true );
                setStoreListLoad( 1 );
                break;
        }
    }

    /**
     * A repeat request for the tab already shown returns at once and leaves the list alone.
     * Example: currentTab is 0; tapping the market tab does nothing, while tapping the reward tab
     * clears the list, adds the piece items and refreshes the adapter.
     */
    private void setStoreListLoad( int storeTab ) {
        if ( currentTab == storeTab )
            return;

        currentTab = storeTab;

        // Clearing first means the list holds only the chosen tab's items; a storeTab other than 0
        // or 1 leaves it empty but still records currentTab.
        carrotStoreList.clear();

        switch ( storeTab ) {
            case 0: // 상점
                marketTab.setSelected( true );
                carrotStoreList.addAll( carrotMarketStoreList );
                break;
            case 1: // 리워드 (조각, 이벤트)
                rewardTab.setSelected( true );
                carrotStoreList.addAll( carrotPieceStoreList );
                break;
        }

        // Needed because the adapter shares carrotStoreList and has to be told that its contents
        // changed.
        storeListAdapter.notifyDataSetChanged();
    }

    private void unselectedTab() {
        marketTab.setSelected( false );
        rewardTab.setSelected( false );
    }

    @Override
    protected void initActivity() {
    }

    /**
     * Builds three new empty lists and binds a new adapter to carrotStoreList; calling it again
     * replaces all of them.
     */
    private void initAdapter() {
        carrotStoreList = new ArrayList<>();
        carrotMarketStoreList = new ArrayList<>();
        carrotPieceStoreList = new ArrayList<>();

        listView = ( ListView ) findViewById( R.id.store_listview );

        storeListAdapter = new StoreListAdapter(
                this, R.layout.activity_store_row, carrotStoreList
        );

        listView.setAdapter( storeListAdapter );
    }

    private void initCarrotStoreList() {
        try {
            // If registering billing throws a TextAtException, an alert with the finish flag is
            // shown and the list is not loaded.
            registerPlayStoreBilling();

            new LoadCarrotStoreListTask().execute();

        } catch ( TextAtException e ) {
            baseFragmentUtil.defaultAlert( e.getMessage(), BaseFragmentUtil.ACTIVITY_FINISH );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Slide-down exit animation, the same one set for the close button.
        overridePendingTransition( 0, R.anim.slide_down );
    }

    @Override
    protected void onDestroy() {
        // Any failure in endConnection is swallowed so that super.onDestroy still runs.
        try {
            if ( billingClient != null ) {
                billingClient.endConnection();
            }
        } catch ( Exception e ) {
        }

        super.onDestroy();
    }

    public void createDialog() {
        dialog = new RotateProgressDialog.Builder( this ).create();

        // A transparent window background, so only the dialog's own content shows.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.argb( 0, 0, 0, 0 ) ) );

        dialog.setCanceledOnTouchOutside( true );
        // Applied after the touch-outside setting; with cancelable false the back key does not
        // close the progress dialog.
        dialog.setCancelable( false );
    }

    /**
     * Builds the client with the listener that receives billing flow results, then starts the
     * connection, whose outcome arrives in onBillingSetupFinished.
     */
    private void registerPlayStoreBilling() throws TextAtException {
        billingClient = BillingClient.newBuilder( this )
                .setListener( new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases ) {
                        // Any non-OK code, a user cancel included, dismisses the progress dialog
                        // and stops here.
                        if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
                            dialog.dismiss();
                            return;
                        }
                        // Only the first purchase in the update is used; its token is used to
                        // consume it, which lets the same consumable item be bought again.
                        Purchase purchaseItem = purchases.get( 0 );
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken( purchaseItem.getPurchaseToken() )
                                        .build();
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse( BillingResult billingResult, String purchaseToken ) {
                                // A failed consume dismisses the progress dialog and shows
                                // purchase_err with the finish flag.
                                if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
                                    dialog.dismiss();
                                    baseFragmentUtil.defaultAlert( getString( R.string.purchase_err ), BaseFragmentUtil.ACTIVITY_FINISH );
                                }

                                // Passes the selected item's count text, the purchase JSON and its
                                // signature in that order, the order LoadItemTask reads its
                                // params.
                                new LoadItemTask().execute(
                                        selectedItem.getCount(),
                                        purchaseItem.getOriginalJson(),
                                        purchaseItem.getSignature()
                                );
                            }
                        };
                        billingClient.consumeAsync( consumeParams, listener );
                    }
                } ).enablePendingPurchases().build();

        billingClient.startConnection( new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult ) {
                // Without a working billing setup the screen shows playstore_err and closes.
                if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
                    baseFragmentUtil.defaultAlert( getString( R.string.playstore_err ), BaseFragmentUtil.ACTIVITY_FINISH );
                    return;
                }

                // queryPurchases returns the in-app purchases the Play Store holds for this user,
                // without waiting on a callback.
                final Purchase.PurchasesResult resultUtil = billingClient.queryPurchases( BillingClient.SkuType.INAPP );

                // Consumes leftover purchases and reports them to the server
                if ( resultUtil.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED ) {
                    List<Purchase> purchases = resultUtil.getPurchasesList();
                    // Each purchase is consumed on its own; after an OK consume its JSON and
                    // signature go to the same endpoint LoadItemTask uses, but the reply is not
                    // read and any exception is swallowed, so no user fields change here.
                    for ( final Purchase purchase : purchases ) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken( purchase.getPurchaseToken() )
                                        .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {

                            @Override
                            public void onConsumeResponse( BillingResult billingResult, String purchaseToken ) {
                                if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                                    TextAtDaoManager textAtDaoManager = ( ( TextAt ) getApplication() ).getTextAtDaoManager();

                                    try {
                                        textAtDaoManager.findOne( null, String.class,
                                                TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/purchase/playstore",
                                                new String[] {
                                                        "signedData"    , purchase.getOriginalJson(),
                                                        "signature"     , purchase.getSignature(),
                                                        "inAppVersion"  , "v3"
                                                });
                                    } catch ( Exception e ) {
                                        // purchase 실패
                                    }
                                }
                            }
                        };

                        billingClient.consumeAsync( consumeParams, listener );
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        } );
    }

    /**
     * Refuses the purchase when the user's carrots plus the item's carrots would pass 999.
     * Example: 990 owned and an item with 20 gives 1010, so carrot_full is shown and billing never
     * starts. Count text that is not in the carrot form gives -1, so 999 plus -1 is 998 and the
     * purchase goes ahead.
     */
    public void purchase( Integer tagIndex ) {
        selectedItem = carrotStoreList.get( tagIndex );

        int currentCarrotCount = textAt.getCurrentUser().getCarrotCount() + getCarrotCount( selectedItem.getCount() );

        if ( currentCarrotCount > 999 ) {
            baseFragmentUtil.defaultAlert( getString( R.string.carrot_full ) );

            return;
        }

        // Shown here and dismissed by a billing callback or by LoadItemTask.
        dialog.show();

        List<String> additionalSkuList = new ArrayList<>();
        // The item name is the product id sent in the SKU query.
        additionalSkuList.add( selectedItem.getName() );

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType( BillingClient.SkuType.INAPP )
                .setSkusList( additionalSkuList ).build();

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse( BillingResult billingResult, List<SkuDetails> skuDetailsList ) {
                // Only an OK response goes on; the billing flow uses the first SKU returned, and
                // its result comes back through the PurchasesUpdatedListener built in
                // registerPlayStoreBilling.
                if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
                    return;

                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails( skuDetailsList.get( 0 ) )
                                .build();
                billingClient.launchBillingFlow( StoreActivity.this, billingFlowParams );
            }
        };
        billingClient.querySkuDetailsAsync( skuDetailsParams, skuDetailsResponseListener );
    }

    /**
     * Applies the same 999 carrot cap as purchase, then takes one of three routes for a reward
     * row.
     */
    public void eventDlg( Integer tagIndex ) {
        StoreItem item = carrotStoreList.get( tagIndex );
        int currentCarrotCount = textAt.getCurrentUser().getCarrotCount() + getCarrotCount( item.getCount() );

        if ( currentCarrotCount > 999 ) {
            baseFragmentUtil.defaultAlert( getString( R.string.carrot_full ) );

            return;
        }

        // An event with a URL but no fb value opens EventActivity with that URL; this check runs
        // before the INVITE name check, so such an item opens the page.
        if ( item.getEventFb() == null && item.getEventUrl() != null  ) {
            startActivity(
                    new Intent( this, EventActivity.class )
                            .putExtra( "eventUrl", item.getEventUrl() )
            );

            return;
        }

        // The invite item opens a KakaoTalk link through ActionService; any exception is only
        // printed.
        if ( item.getName().equals( "INVITE" ) ) {
            try {
                ActionService.getInstance().goKakaoTalkLink( this );

            } catch ( Exception e ) {
                e.printStackTrace();
            }

            return;
        }

        // All other rows are marked complete in the background; if starting the task throws,
        // unknown_err is shown without closing the screen.
        try {
            new LoadEventItemTask().execute( item );

        } catch ( Exception e ) {
            baseFragmentUtil.defaultAlert( getString( R.string.unknown_err ) );
        }
    }

    /**
     * Returns the captured digits as an int, or -1 when the text is not of the pattern's form; a
     * digit run too large for int makes Integer.valueOf throw NumberFormatException.
     */
    private int getCarrotCount( String count ) {
        Matcher m = carrotItem.matcher( count );

        return m.matches()
                ? Integer.valueOf( m.group(1) )
                : -1;
    }

    /**
     * Reports a consumed Play Store purchase to the server and applies the reply to the current
     * user. params are the count text, the purchase JSON and the signature.
     */
    private class LoadItemTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private String count;

        @Override
        protected AsyncTaskResult<String> doInBackground( String... params ) {
            try {
                // Kept in a field so onPostExecute can build the success message from it.
                this.count = params[ 0 ];

                TextAtDaoManager textAtDaoManager = ( ( TextAt ) getApplication() ).getTextAtDaoManager();

                String result = (String) textAtDaoManager.findOne( null, String.class,
                        TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/purchase/playstore",
                        new String[] {
                                "signedData"    , params[ 1 ],
                                "signature"     , params[ 2 ],
                                "inAppVersion"  , "v3"
                        }
                );

                // Both the reply and any exception are wrapped, so onPostExecute checks getError
                // instead of catching.
                return new AsyncTaskResult<>( result );

            } catch ( Exception e ) {
                return new AsyncTaskResult<>( e );
            }
        }

        @Override
        protected void onPostExecute( final AsyncTaskResult<String> result ) {
            super.onPostExecute( result );

            try {
                // The progress dialog is dismissed first, whatever the outcome.
                dialog.dismiss();

                // The reply must carry all six fields; a missing key or an unknown purchaseType
                // name throws and ends in purchase_err below, and the fields set before that point
                // stay changed.
                if ( result.getError() == null && result.getResult() != null ) {
                    JSONObject object = new JSONObject( result.getResult() );

                    User user = textAt.getCurrentUser();

                    user.setCarrotCount( object.getInt( "carrotCount" ) );
                    user.setCarrotModifyTime( object.getLong( "carrotModifyTime" ) );
                    user.setCarrotPieceCount( object.getInt( "carrotPieceCount" ) );
                    user.setCarrotPieceDate( object.getString( "carrotPieceDate" ) );
                    user.setPurchaseType( User.PurchaseType.valueOf( object.getString( "purchaseType" ) ) );
                    user.setPurchaseExpiresDate( object.getString( "purchaseExpiresDate" ) );

                    // The dialog is skipped once the activity is finishing; its OK button closes
                    // the store with the slide-down animation.
                    if ( ! isFinishing() ) {
                        new AlertDialog.Builder( StoreActivity.this )
                                .setCancelable( false )
                                .setMessage( getPurchaseMessage( count ) )
                                .setPositiveButton(
                                        getString( R.string.ok ),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick( DialogInterface dialogInterface, int i ) {
                                                finish( R.anim.slide_down );
                                            }
                                        }
                                ).show();
                    }

                } else {
                    baseFragmentUtil.defaultAlert( getString( R.string.purchase_err ), BaseFragmentUtil.ACTIVITY_FINISH );
                }

            } catch ( Exception e ) {
                baseFragmentUtil.defaultAlert( getString( R.string.purchase_err ), BaseFragmentUtil.ACTIVITY_FINISH );
            }
        }

        /**
         * The exact text checked first maps to subscription_purchased, and text ending in the
         * fixed suffix maps to period_purchased. Any other text puts getCarrotCount between the
         * two carrot_purchased strings; for count text holding 50 that gives carrot_purchased1,
         * then 50, then carrot_purchased2, and text not in that form gives -1.
         */
        private String getPurchaseMessage( String count ) {
            if ( count.equals( "플러스 멤버십" ) )
                return getString( R.string.subscription_purchased );

            else if ( count.endsWith( "일 분석정기권" ) )
                return getString( R.string.period_purchased );

            return new StringBuilder()
                    .append( getString( R.string.carrot_purchased1 ) )
                    .append( getCarrotCount( count ) )
                    .append( getString( R.string.carrot_purchased2 ) )
                    .toString();
        }
    }

    /**
     * Covers a progress overlay on store_layout while the event service records the item as
     * COMPLETE, after which the row is updated and a social page opens.
     */
    private class LoadEventItemTask extends AsyncTask<StoreItem, Void, AsyncTaskResult<StoreItem>> {

        private ViewGroup viewGroup;

        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = ( ( RelativeLayout ) findViewById( R.id.store_layout ) );
            relativeLayout = baseFragmentUtil.showProgress( viewGroup );
        }

        @Override
        protected AsyncTaskResult<StoreItem> doInBackground( StoreItem... params ) {
            try {
                ( ( TextAt ) getApplication() ).getEventService().put( params[ 0 ].getName(), "COMPLETE" );

                // Returns the same StoreItem instance it received, so onPostExecute can find it in
                // carrotStoreList.
                return new AsyncTaskResult<>( params[ 0 ] );

            } catch ( Exception e ) {
                return new AsyncTaskResult<>( e );
            }
        }

        @Override
        protected void onPostExecute( AsyncTaskResult<StoreItem> result ) {
            super.onPostExecute( result );

            // The overlay is removed before either result branch runs.
            if ( relativeLayout != null ) {
                baseFragmentUtil.hideProgress( viewGroup, relativeLayout );
            }

            if ( result.getError() == null && result.getResult() != null ) {
                // Marks the row complete in the shown list, through the same object that was
                // passed to execute.
                carrotStoreList.get(
                        carrotStoreList.indexOf( result.getResult() )
                ).setStatus( "COMPLETE" );

                // Events with an fb value and names containing FACEBOOK add one carrot to the
                // local user before the page opens; TWITTER opens its page without a carrot
                // change, and any other name only gets the status change.
                if ( result.getResult().getEventFb() != null ) {
                    textAt.getCurrentUser().setCarrotCount( textAt.getCurrentUser().getCarrotCount() + 1 );

                    ActionService.getInstance().goFacebook(
                            StoreActivity.this,
                            result.getResult().getEventFb(),
                            result.getResult().getEventUrl()
                    );

                } else if ( result.getResult().getName().contains( "FACEBOOK" ) ) {
                    textAt.getCurrentUser().setCarrotCount( textAt.getCurrentUser().getCarrotCount() + 1 );

                    ActionService.getInstance().goTextAtFacebook( StoreActivity.this );

                } else if ( result.getResult().getName().contains( "TWITTER" ) ) {
                    ActionService.getInstance().goTextAtTwitter( StoreActivity.this );
                }


            } else {
                // A failed event update shows purchase_err and closes the screen.
                baseFragmentUtil.defaultAlert( getString( R.string.purchase_err ), BaseFragmentUtil.ACTIVITY_FINISH );
            }
        }
    }

    /**
     * Fetches the store catalogue with events, the carrot-piece store and likes included, then
     * sorts it into the market and reward lists.
     */
    private class LoadCarrotStoreListTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private ViewGroup viewGroup;

        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Rebuilds the lists and the adapter if they are missing, so the items below have a
            // list to go into.
            if ( carrotStoreList == null )
                initAdapter();

            viewGroup = ( ( RelativeLayout ) findViewById( R.id.store_layout ) );
            relativeLayout = baseFragmentUtil.showProgress( viewGroup );
        }

        @Override
        protected AsyncTaskResult<String> doInBackground( String... params ) {
            try {
                TextAtDaoManager textAtDaoManager = ( ( TextAt ) getApplication() ).getTextAtDaoManager();

                String result = (String) textAtDaoManager.findOne(null, String.class,
                        TextAtDaoManager.Type.GET, textAtDaoManager.getUrl() + "/purchase/playstore",
                        new String[] {
                                "withEvent", "true",
                                "withCarrotPieceStore", "true",
                                "withLike", "true"
                        });

                return new AsyncTaskResult<>(result);

            } catch ( Exception e ) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                // A failed request shows storefalse and closes the screen; a parse error from a
                // missing key or a non-numeric hot value ends the same way in the catch below.
                if (result.getError() != null) {
                    baseFragmentUtil.defaultAlert(getString(R.string.storefalse), BaseFragmentUtil.ACTIVITY_FINISH);

                } else {
                    JSONArray array = new JSONArray(result.getResult());

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        // Events already COMPLETE are skipped; the others go to the reward list
                        // with their optional fb and url values.
                        if (jsonObject.getString("type").equals("event")) {
                            if (jsonObject.getString("status").equals("COMPLETE"))
                                continue;

                            StoreItem item = new StoreItem(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("type"),
                                    jsonObject.getString("description"),
                                    jsonObject.getString("prize"),
                                    jsonObject.getString("title"),
                                    jsonObject.getString("status")
                            );

                            if (jsonObject.has("fb"))
                                item.setEventFb(jsonObject.getString("fb"));
                            if (jsonObject.has("url"))
                                item.setEventUrl(jsonObject.getString("url"));

                            carrotPieceStoreList.add(item);

                        } else if (jsonObject.getString("type").equals("carrotpiece")) {
                            carrotPieceStoreList.add(
                                    new StoreItem(
                                            jsonObject.getString("name"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("description"),
                                            jsonObject.getString("prize"),
                                            jsonObject.getString("title"),
                                            null
                                    )
                            );

                        } else if (jsonObject.getString("type").equals("period") ||
                                jsonObject.getString("type").equals("none")) {
                            carrotMarketStoreList.add(
                                    new StoreItem(
                                            jsonObject.getString("name"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("description"),
                                            jsonObject.getString("price"),
                                            jsonObject.getString("count"),
                                            Integer.parseInt(jsonObject.getString("hot"))
                                    )
                            );
                        }
                    }

                    // The starting tab comes from the STORE_TYPE_TAB extra, or 0 for the market
                    // tab. Because currentTab is still -1 the list is always filled, except that a
                    // value other than 0 or 1 leaves it empty.
                    int currentTabIndex = 0;

                    if ( getIntent().getExtras() != null && getIntent().getExtras().containsKey( "STORE_TYPE_TAB" ) )
                        currentTabIndex = getIntent().getExtras().getInt( "STORE_TYPE_TAB" );

                    setStoreListLoad( currentTabIndex );
                }

            } catch ( Exception e ) {
                baseFragmentUtil.defaultAlert( getString( R.string.storefalse ), BaseFragmentUtil.ACTIVITY_FINISH );
            }
        }
    }

}
