/*
 * Shows the top three entries of one ranking category in two panels, filled from recvRanking and
 * sendRanking, for a period picked with three buttons. onCreate reads the category index, derives
 * drawing sizes from the screen width, picks the avatar set and starts a one-month
 * LoadRankingTask. Each button press starts a new task for its period. The task fetches a string
 * from RankingService off the UI thread. It then either shows a no-data view or parses the JSON
 * and draws, for each rank, a rounded box with a bar sized by percent and an inset avatar.
 */
package com.valralin.textat.controller.ranking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.RankingService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingMainActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    private RankingService rankingService;

    /**
     * Category key taken from TextAtConst.TYPE; it goes to RankingService with the period and
     * prefixes the percent and text keys read from each ranking object.
     */
    private String type;

    /**
     * These four sizes are all fractions of the screen width, set by setLayoutHeight, so the drawn
     * boxes scale with the device.
     */
    private float avatarBgPadding;
    private float rankingBoxSize;
    private float avatarBoxCorner;
    private float rankingBoxCorner;

    private LinearLayout rankingYourLayout;
    private LinearLayout rankingUserLayout;

    private Button amonthBtn;
    private Button monthsBtn;
    private Button yearBtn;

    /**
     * Shared by every task. A null value means no no-data view is attached, so showNodataLayout
     * adds it only once and a later result with data can remove it.
     */
    private RelativeLayout nodataLayout;

    /**
     * Indexed by the avatar number found in each ranking entry.
     */
    private int[] avatarImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRestart()) {
            return;
        }

        setContentView(R.layout.activity_ranking);

        // The position tapped in RankingListActivity, or 0 when the extra is absent; it indexes
        // the rankings title array, TYPE and TYPE_NAME alike.
        int rankingType = getIntent().getIntExtra("RANKING_TYPE", 0);
        setTitle(getResources().getStringArray(R.array.rankings)[rankingType]);
        setLeftBtn(R.string.previous);

        // Must run before the first task starts, because the bitmap drawing reads these sizes.
        setLayoutHeight(((TextAt)getApplication()).getWidthPixels());

        type = TextAtConst.TYPE[rankingType];

        // A MALE getCurrentUser() gets the female avatar set; any other value gets the male set.
        if(((TextAt)getApplication()).getCurrentUser().getSex() == User.Sex.MALE) {
            avatarImg = TextAtConst.avatarFemaleImg;
        } else {
            avatarImg = TextAtConst.avatarMaleImg;
        }

        rankingYourLayout = (LinearLayout) findViewById(R.id.ranking_your_include);
        rankingUserLayout = (LinearLayout) findViewById(R.id.ranking_my_include);

        ((TextView) findViewById(R.id.ranking_your_title_textview)).setText(getString(R.string.legend_your) + " " + TextAtConst.TYPE_NAME[rankingType]);
        ((TextView) findViewById(R.id.ranking_my_title_textview)).setText(getString(R.string.legend_my) + " " + TextAtConst.TYPE_NAME[rankingType]);

        rankingService = textAt.getRankingService();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ranking_info_include);

        amonthBtn = (Button) linearLayout.findViewById(R.id.ranking_recent_amonth);
        amonthBtn.setOnClickListener(this);
        amonthBtn.setSelected(true);

        monthsBtn = (Button) linearLayout.findViewById(R.id.ranking_recent_months);
        monthsBtn.setOnClickListener(this);

        yearBtn = (Button) linearLayout.findViewById(R.id.ranking_recent_year);
        yearBtn.setOnClickListener(this);

        // The first load uses the one-month period, which matches the button selected above.
        asyncTask = new LoadRankingTask();
        asyncTask.execute(new String[] {"tabMonth"});
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onClick(View view) {
        // Clears all three buttons so that only the tapped period button stays highlighted.
        initSelectedBtn();

        switch (view.getId()) {
            case R.id.ranking_recent_amonth:
                amonthBtn.setSelected(true);

                new LoadRankingTask().execute(new String[] {"tabMonth"});
                break;
            case R.id.ranking_recent_months:
                monthsBtn.setSelected(true);
                new LoadRankingTask().execute(new String[] {"tabThreeMonth"});
                break;
            case R.id.ranking_recent_year:
                yearBtn.setSelected(true);
                new LoadRankingTask().execute(new String[] {"tabYear"});
                break;
        }
    }

    private void initSelectedBtn() {
        amonthBtn.setSelected(false);
        monthsBtn.setSelected(false);
        yearBtn.setSelected(false);
    }

    private void setLayoutHeight(int deviceWidth) {
        // For a screen 1080 pixels wide this gives padding 33.75, box size about 285.75, avatar
        // corner 21.6 and box corner 64.8.
        avatarBgPadding = (float) (deviceWidth * 0.03125);
        rankingBoxSize = (float) (deviceWidth * 0.264583);
        avatarBoxCorner = (float) (deviceWidth *  0.02);
        rankingBoxCorner = (float) (deviceWidth * 0.06);
    }

    private class LoadRankingTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.ranking_content_layout);
            // The progress overlay sits in the content layout; onPostExecute removes it from the
            // same viewGroup, which also receives the no-data view.
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... tag) {
            try {
                // tag[0] is the period key, such as tabMonth; any exception is wrapped in the
                // result so that onPostExecute reports it on the UI thread.
                return new AsyncTaskResult<String>(rankingService.get(type, tag[0]));
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        } // doInBackground

        /**
         * Reads entry your_<rank> from data, plus, for category key t and rank 0, the keys
         * t_percent_0 and t_text_0. The percent is cut to an int, so 72.9 draws as 72.
         */
        private void setRanking(LinearLayout layout, int imageViewId, int textViewId, int rank, JSONObject data, boolean isMyRanking) throws JSONException {

            // A missing entry resets the slot to a blank box and an empty nickname, so a period
            // with fewer than three entries does not keep images from an earlier load.
            if(data.has("your_" + rank)) {
                int imgTag = data.getJSONObject("your_" + rank).getInt("avatar");

                // An avatar number past the end of the chosen set falls back to index 1.
                if(imgTag >= avatarImg.length) {
                    imgTag = 1;
                }

                ((ImageView)layout.findViewById(imageViewId)).setImageBitmap(setRanking(avatarImg[imgTag], 1, (int)data.getDouble(type + "_percent_" + rank),
                        data.getString(type + "_text_" + rank), isMyRanking));
                ((TextView)layout.findViewById(textViewId)).setText(data.getJSONObject("your_" + rank).getString("nickname"));
            } else {
                ((ImageView)layout.findViewById(imageViewId)).setImageResource(R.drawable.roundbox_bg);
                ((TextView)layout.findViewById(textViewId)).setText("");
            }
        }

        private void showNodataLayout() {
            // Inflates and attaches the view only when none is shown, so repeated no-data results
            // do not stack views.
            if(nodataLayout == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                nodataLayout = (RelativeLayout)inflater.inflate(R.layout.error_nodata_base, null);
                ((TextView)nodataLayout.findViewById(R.id.error_text_view)).setText(R.string.nodata_ranking);
                viewGroup.addView(nodataLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if(relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                } else {
                    // A body of exactly "ok" is treated as having no ranking data.
                    if(result.getResult().equals("ok")) {
                        showNodataLayout();
                    } else {
                        JSONObject jsonObject = new JSONObject(result.getResult());

                        // No-data is shown only when both the received and the sent objects are
                        // empty; if either one has entries, both panels are redrawn.
                        if (jsonObject.getJSONObject("recvRanking").length() == 0 && jsonObject.getJSONObject("sendRanking").length() == 0) {
                            showNodataLayout();
                        } else {
                            // Drops a no-data view left from an earlier period and nulls the
                            // field, so a later empty result can add the view again.
                            if(nodataLayout != null) {
                                viewGroup.removeView(nodataLayout);
                                nodataLayout = null;
                            }

                            JSONObject recvRankingJsonObject = jsonObject.getJSONObject("recvRanking");
                            // Ranks 0, 1 and 2 fill the gold, silver and bronze slots; received
                            // data goes to the your panel with pink bars.
                            setRanking(rankingYourLayout, R.id.ranking_gold_avatar_imageview, R.id.ranking_gold_nickname_textview, 0, recvRankingJsonObject, true);
                            setRanking(rankingYourLayout, R.id.ranking_silver_avatar_imageview, R.id.ranking_silver_nickname_textview, 1, recvRankingJsonObject, true);
                            setRanking(rankingYourLayout, R.id.ranking_bronze_avatar_imageview, R.id.ranking_bronze_nickname_textview, 2, recvRankingJsonObject, true);

                            JSONObject sendRankingJsonObject = jsonObject.getJSONObject("sendRanking");
                            // Sent data fills the my panel in the same slots, drawn with blue
                            // bars.
                            setRanking(rankingUserLayout, R.id.ranking_gold_avatar_imageview, R.id.ranking_gold_nickname_textview, 0, sendRankingJsonObject, false);
                            setRanking(rankingUserLayout, R.id.ranking_silver_avatar_imageview, R.id.ranking_silver_nickname_textview, 1, sendRankingJsonObject, false);
                            setRanking(rankingUserLayout, R.id.ranking_bronze_avatar_imageview, R.id.ranking_bronze_nickname_textview, 2, sendRankingJsonObject, false);
                        }
                    }
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            } finally {
                // Runs on success and on failure alike, clearing the inherited task reference.
                asyncTask = null;
            }
        }

        /**
         * Each rank case builds the same two pieces: the bar box, then an avatar sized to the box
         * minus the padding on each side.
         */
        private Bitmap setRanking(int avatarId, int rank, int charge, String text, boolean isYourCharge) {
            Bitmap charge_bg = null;
            Bitmap image = null;
            Bitmap bitmap = null;

            switch (rank) {
                case 1:
                    charge_bg = setChargeBackground(charge, isYourCharge);
                    image = setAvatarImage(avatarId, charge_bg.getWidth() - avatarBgPadding * 2, charge_bg.getHeight() - avatarBgPadding * 2, text);
                    break;
                case 2:
                    charge_bg = setChargeBackground(charge, isYourCharge);
                    image = setAvatarImage(avatarId, charge_bg.getWidth() - avatarBgPadding * 2, charge_bg.getHeight() - avatarBgPadding * 2, text);
                    break;
                case 3:
                    charge_bg= setChargeBackground(charge, isYourCharge);
                    image = setAvatarImage(avatarId, charge_bg.getWidth() - avatarBgPadding * 2, charge_bg.getHeight() - avatarBgPadding * 2, text);
                    break;
            }

            // The result has the box's size and config. The box is drawn first and the avatar on
            // top at (padding, padding), which leaves an equal margin on all sides. For example, a
            // box about 285 pixels wide with 33.75 padding holds an avatar about 218 pixels wide.
            bitmap = Bitmap.createBitmap(charge_bg.getWidth(), charge_bg.getHeight(), charge_bg.getConfig());

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(charge_bg, 0, 0, null);
            canvas.drawBitmap(image, avatarBgPadding, avatarBgPadding, null);

            return bitmap;
        } // setRanking()

        /**
         * Set gradation box
         */
        private Bitmap setChargeBackground(int charge, boolean isYourCharge) {
            Bitmap ret = BitmapService.resizeImage(RankingMainActivity.this, R.drawable.roundbox_bg, rankingBoxSize, rankingBoxSize);
            Canvas canvas = new Canvas(ret);

            Bitmap chargeBitmap;

            // The bar height is the percent of the box size plus a fixed 10 percent, each part
            // truncated. A box of 285.75 at 50 percent gives 142 + 28 = 170 pixels, so even 0
            // percent shows a 28-pixel strip.
            if (isYourCharge) {
                chargeBitmap = BitmapService.resizeImage(RankingMainActivity.this,
                        R.drawable.ranking_pink_gradation,
                        rankingBoxSize,
                        (int) (rankingBoxSize / 100.0f * charge) + (int)(rankingBoxSize / 100.0f * 10.0F));
            } else {
                chargeBitmap = BitmapService.resizeImage(RankingMainActivity.this,
                        R.drawable.ranking_blue_gradation,
                        rankingBoxSize,
                        (int) (rankingBoxSize / 100.0f * charge)  + (int)(rankingBoxSize / 100.0f * 10.0F));
            }

            // The bar is anchored to the bottom edge, so it grows upward as the percent rises.
            canvas.drawBitmap(chargeBitmap, 0, ret.getHeight() - chargeBitmap.getHeight(), null);
            // Corners are rounded after the bar is drawn, so the bar's lower corners take the same
            // radius.
            ret = BitmapService.replaceRoundedImage(RankingMainActivity.this, ret, rankingBoxCorner);

            return ret;
        } // setChargeBackground()

        /**
         * Set avatar image
         */
        private Bitmap setAvatarImage(int avatarType, float w, float h, String text) {
            Bitmap newImage = BitmapService.resizeImage(RankingMainActivity.this, avatarType, w, h);

            // The entry's text overlay is applied before the corners are rounded with the smaller
            // avatar radius.
            newImage = BitmapService.setGradient(RankingMainActivity.this, newImage, text);

            return BitmapService.replaceRoundedImage(RankingMainActivity.this, newImage, avatarBoxCorner);
        } // setAvatarImage()

    } // class LoadRankingTask

    /**
     * Returns the category key set in onCreate.
     */
    public String getType() {
        return type;
    }
}
