/*
 * Shows a love book's episode list, starting from the LoveBook passed in the launching Intent.
 * onCreate sizes the layout and attaches an empty adapter, then LoadLoveBookEpisodeTask fetches
 * the episodes in the background and setEpisodeContent fills the list. Tapping an episode with a
 * nonzero schedule costs one carrot after a confirmation. Opening an episode starts
 * EpisodeWebViewActivity with the list position as request code, and its return stamps access
 * times and moves the bookmark. The subscription checkbox saves through SetSubscriptionAlarmTask.
 * Both paths set isModifyAccessTime, which makes finish hand the updated loveBook back to the
 * caller.
 */
package com.valralin.textat.controller.lovebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.adapter.LoveBookEpisodeAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LoveBookService;
import com.valralin.textat.business.dialog.ActivityHelpDialog;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Episode;
import com.valralin.textat.model.LoveBook;
import com.valralin.textat.model.User;
import com.valralin.textat.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoveBookEpisodeActivity extends BaseSubFragmentActivity implements ListView.OnItemClickListener, View.OnClickListener {
    private static final String LOG = "LOVEBOOK_ACTIVITY";

    /**
     * Read from the Intent in onCreate, then changed in place (access time, subscription) and
     * returned from finish when isModifyAccessTime is set.
     */
    private LoveBook loveBook;
    private LoveBookService loveBookService;

    private ListView bottomContentListView;

    /**
     * Set after an episode returns or after a subscription change is saved; finish reads it to
     * choose between RESULT_OK with the book and RESULT_CANCELED.
     */
    private boolean isModifyAccessTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestart() is true, none of the setup below runs, so loveBook, the service and the
        // list stay unset.
        if(isRestart()) {
            return;
        }

        // The extra must be present: setTitle dereferences loveBook on the next lines.
        this.loveBook = getIntent().getParcelableExtra("loveBook");
        this.loveBookService = textAt.getLoveBookService();
        setTitle(loveBook.getSubject());
        setContentView(R.layout.activity_lovebook_episode);
        setLeftBtn(R.string.previous);

        // alertHelpDialog stores true under this key, so the help dialog opens automatically only
        // until it has been shown once.
        if (!(boolean) baseFragmentUtil.getSharedPreference("LOVEBOOK_HELP", BaseFragmentUtil.BOOLEAN)) {
            alertHelpDialog();
        }

        // Must run before the load task, because setLayout attaches the adapter that onPostExecute
        // fills.
        setLayout();
        new LoadLoveBookEpisodeTask().execute();
    }

    @Override
    public void finish() {
        // Returning the book lets the caller refresh its copy with the new access time or
        // subscription state.
        if (isModifyAccessTime) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("loveBook", loveBook));

        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    /**
     * Initialize Activity
     */
    @Override
    protected void initActivity() {

    }

    /**
     * Set Layout
     */
    private void setLayout() {
        // top layout
        LayoutParamsService.resizeHeight((RelativeLayout) findViewById(R.id.lovebook_episode_top_content_layout), (int) (deviceHeight * 0.25));
        // With deviceHeight 1920, 1920 * 0.064 = 122.88, truncated to 122 px.
        LayoutParamsService.resizeHeight((LinearLayout) findViewById(R.id.lovebook_episode_top_info_layout), (int) (deviceHeight * 0.064));

        // bottom layout
        bottomContentListView = (ListView) findViewById(R.id.lovebook_episode_bottom_listview);
        bottomContentListView.setOnItemClickListener(this);
        // Each side gets 2.5% of the width, for example 27 px on a 1080 px wide screen.
        LayoutParamsService.setMargin(bottomContentListView, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.025), (int) (deviceWidth * 0.025), (int) (deviceWidth * 0.025), (int) (deviceWidth * 0.025));

        // The adapter starts empty and receives its episodes in setEpisodeContent after the
        // background load.
        LoveBookEpisodeAdapter loveBookEpisodeAdapter = new LoveBookEpisodeAdapter(LoveBookEpisodeActivity.this, R.layout.row_lovebook_episode, new ArrayList<Episode>());
        bottomContentListView.setAdapter(loveBookEpisodeAdapter);

        /**
         * Load top image
         */
        textAt.getImageFileService().displayImage(loveBook.getImage(), (ImageView) findViewById(R.id.lovebook_episode_top_image), null);
    }

    /**
     * Set Content
     * @param episodes
     * @throws Exception
     */
    private void setEpisodeContent(JSONArray episodes) throws Exception {
        // The checkbox and the help button are wired only once the episodes have loaded, so they
        // cannot be used before loveBook's data is shown.
        final CheckBox subscriptionCheckbox = (CheckBox) findViewById(R.id.lovebook_episode_top_alarm_checkbox);
        subscriptionCheckbox.setOnClickListener(this);
        subscriptionCheckbox.setChecked(loveBook.isSubscription());
        // Square checkbox of 21% of the width with a 2% right margin; on 1080 px that is 226 px
        // (226.8 truncated) and 21 px.
        LayoutParamsService.resizeWithMarginAndRule(subscriptionCheckbox, (int) (deviceWidth * 0.21), (int) (deviceWidth * 0.21), 0, 0, (int) (deviceWidth * 0.02), 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1, RelativeLayout.CENTER_VERTICAL, -1);

        findViewById(R.id.lovebook_episode_top_help_layout).setOnClickListener(this);
        LayoutParamsService.resizeHeightWithMargin((ImageView) findViewById(R.id.lovebook_episode_top_help_image), LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.053), 0, (int) (deviceHeight * 0.003), 0, 0);

        StringBuilder info = new StringBuilder();
        // Builds the info line from the episode count plus either the finished label or the last
        // update date.
        info.append("총 " + episodes.length() + "화");
        // A null or empty lastEpisodeTime selects the finished label; otherwise the time needs at
        // least 8 characters, or substring throws and the load handler shows an error and
        // finishes.
        if (loveBook.getLastEpisodeTime() == null || loveBook.getLastEpisodeTime().equals("")) {
            info.append(" | 연재종료");
        } else {
            // Only the first eight characters are passed to DateUtil for formatting.
            info.append(" | 업데이트 " + DateUtil.getDateStrFromTime14(loveBook.getLastEpisodeTime().substring(0, 8)) + "(연재중)");
        }
        ((TextView) findViewById(R.id.lovebook_episode_top_info_textview)).setText(info);

        // The slide-in starts after a 200 ms offset; the checkbox becomes visible only when the
        // animation starts and has its animation cleared at the end.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_enter);
        animation.setStartOffset(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation forAnimation) {
                subscriptionCheckbox.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation forAnimation) {
            }

            @Override
            public void onAnimationStart(Animation forAnimation) {
                subscriptionCheckbox.setVisibility(View.VISIBLE);
            }
        });
        subscriptionCheckbox.setAnimation(animation);
        animation.start();

        /**
         * Add items
         */
        Episode episode;
        for (int i = 0; i < episodes.length(); i++) {
            // Each array entry is turned back into a JSON string so Gson can map it onto Episode.
            episode = new Gson().fromJson(episodes.getJSONObject(i).toString(), Episode.class);
            ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).add(episode);
        }

        // Bookmark flags are set before notifyDataSetChanged so the first draw already shows them.
        setBookMark();
        ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).notifyDataSetChanged();

        /**
         * 갯수에 따라 높이 변동
         */
        setListViewHeightBasedOnChildren();
    }

    /**
     * OnClick
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lovebook_episode_top_alarm_checkbox:

                CheckBox subscriptionCheckbox = (CheckBox) view;
                // The notice dialog appears only when turning the alarm on; the save task runs in
                // both directions with the new checked state.
                if (subscriptionCheckbox.isChecked()) {

                    new AlertDialog.Builder(this).setCancelable(false)
                            .setMessage(getString(R.string.lovebook_episode_alarm))
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                }
                new SetSubscriptionAlarmTask().execute(subscriptionCheckbox.isChecked());
                break;
            case R.id.lovebook_episode_top_help_layout:
                alertHelpDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The preference is written before showing, so opening help from the button also suppresses
     * the automatic dialog next time.
     */
    private void alertHelpDialog() {
        baseFragmentUtil.setBooleanSharedPreference("LOVEBOOK_HELP", true);
        Dialog helpDialog = new ActivityHelpDialog.Builder(this, R.drawable.lovebook_help_image, true).create();
        // Setting windowAnimations to 0 shows the dialog without a window animation.
        helpDialog.getWindow().getAttributes().windowAnimations = 0;
        helpDialog.show();
    }

    /**
     * List View Item
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A nonzero schedule means opening needs a carrot and a confirmation; zero opens directly.
        if (((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(position).getSchedule() != 0) {

            // With fewer than one carrot the user gets only OK or a jump to StoreActivity, and
            // nothing is opened.
            if (textAt.getCurrentUser().getCarrotCount() < 1) {

                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.carrotfalse))
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).setNegativeButton(getString(R.string.go_store),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(LoveBookEpisodeActivity.this, StoreActivity.class));
                                        overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                    }
                                }).show();
                return;
            }

            new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getString(R.string.lovebook_episode_open))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    goEpisodeContent(position);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        } else {
            goEpisodeContent(position);
        }
    }

    private void goEpisodeContent(int position) {
        // Re-checks the schedule so the carrot is only taken for entries still marked; setting it
        // to 0 makes later taps open without charge. Only the local User and Episode objects are
        // changed here.
        if (((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(position).getSchedule() != 0) {
            User user = textAt.getCurrentUser();
            user.setCarrotCount(user.getCarrotCount() - 1);
            ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(position).setSchedule(0);
            ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).notifyDataSetChanged();
        }

        // start episode activity
        startActivityForResult(new Intent(this, EpisodeWebViewActivity.class).putExtra("episode", ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(position)), position);
    }

    /**
     * Activity Result Action
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its resultCode, is treated as a visit: requestCode is the list
        // position passed in goEpisodeContent.
        super.onActivityResult(requestCode, resultCode, data);

        Episode episode = ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(requestCode);
        // One timestamp is written to both the book and the episode so they agree.
        String nowAccessTime = DateUtil.getTime17();

        this.isModifyAccessTime = true;
        loveBook.setAccessTime(nowAccessTime);
        episode.setAccessTime(nowAccessTime);
        ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).set(requestCode, episode);

        // Recomputes the bookmark so it moves to the episode just visited.
        setBookMark();
        ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 갯수에 따라 높이 변동
     */
    public void setListViewHeightBasedOnChildren() {
        // Every row is taken to be 18.75% of deviceHeight; for 10 episodes on a 1920 px screen
        // that is 10 * 360 = 3600 px, so the list is fully expanded.
        int totalHeight = 0;
        for (int i = 0; i < bottomContentListView.getAdapter().getCount(); i++) {
            totalHeight += (int) (deviceHeight * 0.1875);
        }

        ViewGroup.LayoutParams params = bottomContentListView.getLayoutParams();
        params.height = totalHeight;
        bottomContentListView.setLayoutParams(params);

        // Posted so the scroll reset runs after the new height is laid out, keeping the scroll
        // view at its top.
        bottomContentListView.post(new Runnable() {
            public void run() {
                findViewById(R.id.lovebook_episode_scrollview).scrollTo(0, 0);
            }
        });
    }

    /**
     * Bookmark
     */
    private void setBookMark() {
        Episode item;
        // Clears every bookmark, then finds the episode whose access time is greatest by
        // String.compareTo; entries without an access time are skipped.
        int maxIndex = -1;
        for (int i = 0; i < bottomContentListView.getAdapter().getCount(); i++) {
            item = ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(i);
            item.setBookmark(false);

            if (item.getAccessTime() != null) {
                // The strict < 0 keeps the earlier index when two access times are equal.
                if (maxIndex <= -1 || ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(maxIndex).getAccessTime().compareTo(item.getAccessTime()) < 0) {
                    maxIndex = i;
                }
            }
        }

        // If no episode has an access time, no bookmark is set.
        if (maxIndex > -1) {
            ((LoveBookEpisodeAdapter) bottomContentListView.getAdapter()).getItem(maxIndex).setBookmark(true);
        }
    }

    /**
     * Episode Setting Async Task
     */
    private class LoadLoveBookEpisodeTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

        /**
         * The progress overlay returned by showProgress is kept so onPostExecute can remove it
         * from the same parent.
         */
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.lovebook_episode_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                // The raw response string is passed through; it is parsed on the UI thread in
                // onPostExecute.
                return new AsyncTaskResult<>(loveBookService.getEpisodes(loveBook.getLoveBookId()));

            } catch (Exception e) {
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

                // A load failure shows an alert and closes the activity, since the list cannot be
                // shown without episodes.
                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    return;
                }

                // The response must be a JSON object holding an "episodes" array; a parse failure
                // or missing key lands in the catch below.
                JSONObject resultJsonObject = new JSONObject(result.getResult());

                /**
                 * Set Content
                 */
                setEpisodeContent(resultJsonObject.getJSONArray("episodes"));

            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }

    /**
     * Subscription Async Task
     */
    private class SetSubscriptionAlarmTask extends AsyncTask<Boolean, Void, AsyncTaskResult<String>> {

        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        /**
         * Remembers the requested state so a failed save can put the checkbox back.
         */
        private boolean isSubscription;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.lovebook_episode_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Boolean... params) {
            try {
                isSubscription = params[0];

                loveBookService.setSubscriptionAlarm(loveBook.getLoveBookId(), isSubscription);

                // The empty string only marks success; onPostExecute ignores the value.
                return new AsyncTaskResult<>("");
            } catch (Exception e) {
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

                // On failure the checkbox is reverted to the opposite of the requested state and a
                // plain alert is shown, keeping the activity open.
                if (result.getError() != null) {
                    ((CheckBox) findViewById(R.id.lovebook_episode_top_alarm_checkbox)).setChecked(!isSubscription);
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                    return;
                }

                // Marks the book as changed so finish returns it with the new subscription state.
                isModifyAccessTime = true;
                // Reads the checkbox rather than isSubscription; after a successful save the two
                // normally match.
                loveBook.setSubscription(((CheckBox) findViewById(R.id.lovebook_episode_top_alarm_checkbox)).isChecked());

            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }
}
