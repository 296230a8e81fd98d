/*
 * Shows one letter with its replies and lets the user reply to it, like a reply, or open the
 * emotion report attached to the letter it answers. onCreate builds the layout and starts
 * LoadLetterTask, which fetches the letter by id. LoadLetterTask fills the fields letter,
 * sendLetter and worryPostbox, passes the sent letter's content to LetterFragment, then flips the
 * reply area to either the write form or the reply list. ReplyTask, LikeTask and LoadReportTask
 * read those fields once they are set, and update replies and resendMsg. finish() returns letter,
 * worryPostbox and resendMsg to the caller.
 */
package com.valralin.textat.controller.letter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.LetterReplyListAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.customview.CustomLetterReply;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;
import com.valralin.textat.model.WorryPostbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LetterActivity extends BaseFragmentActivity
        implements CustomLetterReply.OnReplyClickListener, LetterReplyListAdapter.OnLikeClickListenerByAdapter,
                    LetterFragment.OnLetterBtnClickListener{

    private boolean isRecv; //받은 편지면 true, 보낸편지면 false
    private WorryPostboxService worryPostboxService;
    /**
     * Both letter fields stay null until LoadLetterTask succeeds. letter supplies the id used for
     * replies, likes, reports and screenshots. sendLetter supplies the subject, body, report id
     * and attachments that are displayed.
     */
    private Letter letter;
    private Letter sendLetter;
    /**
     * Set only by a successful load. finish() returns a result only when this field and letter are
     * both non-null.
     */
    private WorryPostbox worryPostbox;
    private LetterFragment letterFragment;

    //편지쓰기
    private ViewFlipper replyFlipper;
    //편지보기
    private List<Letter> replies;
    /**
     * The list view and its adapter are created only in setReadReplyLayout, so they stay null
     * while the write form is shown.
     */
    private ListView replyListView;
    private ArrayAdapter<Letter> replyListAdapter;
    /**
     * Each of these is non-null while its request is in flight. The click handlers ignore new taps
     * until the task's onPostExecute sets the field back to null.
     */
    protected AsyncTask<Integer, Void, AsyncTaskResult<String>> likeAsyncTask;
    protected AsyncTask<String, Void, AsyncTaskResult<String>> replyAsyncTask;

    /**
     * JSON text of the "resend" object from the latest like response. It stays null if no like
     * response carried one, and finish() sends it back under the "resend" extra.
     */
    private String resendMsg;

    @Override
    protected void initActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestart() is true, onCreate stops right after super.onCreate, so no layout is set
        // and no load starts.
        if (isRestart()) {
            return;
        }
        setContentView(R.layout.activity_letter);

        // The IS_RECEIVE extra defaults to true when it is absent. The LETTER extra holds the
        // letter id passed to LoadLetterTask.
        isRecv = getIntent().getBooleanExtra("IS_RECEIVE", true);
        String letterId = getIntent().getStringExtra("LETTER");
        worryPostboxService = textAt.getWorryPostboxService();

        replies = new ArrayList<>();

        replyFlipper = (ViewFlipper) findViewById(R.id.letter_reply_viewflipper);
        // With false, the flipper sizes itself to the child on display instead of its largest
        // child, so the short write form and the long reply list each get their own height.
        replyFlipper.setMeasureAllChildren(false);

        // letterFragment is created here before the load starts, because LoadLetterTask later
        // calls setLetterView, which uses it.
        setCommonLayout();
        new LoadLetterTask().execute(letterId);
    }

    private void setCommonLayout () {
        letterFragment = new LetterFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.letter_question_framelayout, letterFragment);
        fragmentTransaction.commit();


        ImageButton closeButton = (ImageButton) findViewById(R.id.letter_close_btn);
        // The close button is aligned to the parent's right edge. The margin value is 2.3% of
        // deviceHeight, truncated to an int, so a height of 1920 gives 44.
        LayoutParamsService.setMarginRule(closeButton, RelativeLayout.ALIGN_PARENT_RIGHT, -1, 0, (int)(deviceHeight*0.023), 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is overridden below, so closing with this button also hands the loaded
                // letter back to the caller.
                finish();
            }
        });
    }

    @Override
    public void onLetterBtnClick(View view) {
        // If the sent letter has no emotion report id, an alert is shown and no request is made.
        if(sendLetter.getEmotionReportId() == null) {
            baseFragmentUtil.defaultAlert(getString(R.string.letter_emotionreport_none));
            return;
        }
        new LoadReportTask().execute();
    }

    @Override
    public void onClickErrListener (String errStr) {
        baseFragmentUtil.defaultAlert(errStr);
    }

    /** 좋아요 클릭리스너
     *
     * @param view
     * @param position replies에 해당하는 letter index
     */
    @Override
    public void onLikeClickListener (View view, int position) {
        // Only one like request runs at a time. Taps made while one is pending are dropped, not
        // queued.
        if (likeAsyncTask == null) {
            likeAsyncTask = new LikeTask();
            likeAsyncTask.execute(position);
        }
    }


    /**
     * Sends a like for one reply behind a progress overlay on letter_layout. On the UI thread it
     * then stores any resend data and refreshes the row.
     */
    private class LikeTask extends AsyncTask<Integer, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;
        private int repliesIndex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Integer... integers) {
            try {
                // The index is kept in a field so that onPostExecute's finally block updates the
                // same entry of replies.
                repliesIndex = integers[0];

                String result = worryPostboxService.like(replies.get(repliesIndex).getId());
                return new AsyncTaskResult<String>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {

                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if(result.getError() == null){

                    if(result.getResult() != null) {
                        JSONObject resultObj = new JSONObject(result.getResult());
                        // resendMsg is only overwritten when the response has a "resend" key, so
                        // an earlier value survives responses that lack one.
                        if(resultObj.has("resend")) {
                            resendMsg = resultObj.getJSONObject("resend").toString();
                        }
                    }
                }else{
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {

                // These steps run on success and on failure alike. The reply is marked COMPLETE,
                // the list is redrawn, and likeAsyncTask is reset so that another like can start.
                replies.get(repliesIndex).setStatus(Letter.Status.COMPLETE);
                replyListAdapter.notifyDataSetChanged();
                likeAsyncTask = null;
            }
        }
    }

    @Override
    public void onReplyClickListener(View view, String body, boolean isSecret) {
        if(replyAsyncTask == null) {
            replyAsyncTask = new ReplyTask();
            // The secret flag is sent as text because the task takes String varargs.
            // doInBackground parses it back into isLetterOpen.
            replyAsyncTask.execute(body, Boolean.toString(isSecret));
        }
    }


    /**
     * Posts the reply body for letter. On success it rebuilds the reply list from the response and
     * shows the reward message. Known server error codes get their own alerts.
     */
    private class ReplyTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... strings) {
            try {
                String body = strings[0];
                boolean isLetterOpen = Boolean.parseBoolean(strings[1]);

                String result = worryPostboxService.reply(letter.getId(), body, isLetterOpen);
                return new AsyncTaskResult<String>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {

                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if(result.getError() == null){
                    // The response must contain "to", "user", "replies" and "reward". A missing
                    // key throws, and the catch below reports it with ALERT_WITH_FINISH.
                    JSONObject jsonResult = new JSONObject(result.getResult());

                    letter.setTo(jsonResult.getString("to"));

                    // The user object is read from its JSON string and stored on textAt. This
                    // replaces the user that was held before.
                    User user = new Gson().fromJson(new JSONObject(result.getResult()).getString("user"), User.class);
                    textAt.setUser(user);
                    // replies is cleared first because setReadReplyLayout appends every reply from
                    // the response, and the old entries would otherwise appear twice.
                    replies.clear();
                    setReadReplyLayout(jsonResult);
                    // The reward dialog is skipped when the activity is already finishing, because
                    // showing a dialog for a finishing activity can throw.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(LetterActivity.this)
                                .setCancelable(false)
                                .setMessage(jsonResult.getString("reward"))
                                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The scroll is posted to the list so that it runs after
                                        // the rebuilt list has been laid out. Its target is
                                        // replies.size(), one past the last index, which aims it
                                        // at the end of the list.
                                        replyListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                replyListView.smoothScrollToPosition(replies.size());
                                            }
                                        });
                                    }
                                })
                                .show();
                    }

                }else {
                    // "bodyfalse" and "bodylengthfalse" share one alert, and "letterfalse" gets
                    // another. These returns still run the finally block, so replyAsyncTask is
                    // reset. Other errors fall through to the generic handler.
                    if(result.getError() instanceof TextAtException && result.getError().getMessage() != null) {
                        TextAtException textAtException = (TextAtException) result.getError();
                        if (textAtException.getMessage().equals("bodyfalse") || textAtException.getMessage().equals("bodylengthfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.letter_replybodyfalse));
                            return;
                        } else if (textAtException.getMessage().equals("letterfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.letter_replyletterfalse));
                            return;
                        }
                    }
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                }
            }
            catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
            finally {
                replyAsyncTask = null;
            }
        }
    }


    @Override
    public void finish() {
        // If the load never succeeded, no result is set, and the caller gets whatever result was
        // already set or the default.
        if(letter != null && worryPostbox != null) {
            Intent intent = new Intent().putExtra("letter", letter).putExtra("worryPostbox", worryPostbox).putExtra("resend", resendMsg);
            setResult(RESULT_OK, intent);
        }
        super.finish();
        // The slide_down exit animation is applied after super.finish(), and the entering screen
        // gets no animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void setWriteReplyLayout(int replyMinCount, int replyMaxCount) throws Exception{
        replyFlipper.setVisibility(View.VISIBLE);
        // Child 0 of the flipper is the write form and child 1 is the reply list, as
        // setReadReplyLayout's index shows.
        replyFlipper.setDisplayedChild(0);
        CustomLetterReply letterReply = (CustomLetterReply) findViewById(R.id.letter_writereply_include);
        letterReply.initLayout();
        // The minimum and maximum reply counts come from the load response's replyMinCount and
        // replyMaxCount.
        letterReply.setWriteLayout(replyMinCount, replyMaxCount);
        letterReply.setOnReplyClickListener(this);
    }

    private void setReadReplyLayout(JSONObject jsonObject) throws Exception {
        replyFlipper.setVisibility(View.VISIBLE);
        replyFlipper.setDisplayedChild(1);

        replyListView = (ListView) findViewById(R.id.letter_readreply_listview);
        // The adapter is built over the replies list itself, so appending to replies and then
        // calling notifyDataSetChanged shows the new rows.
        replyListAdapter = new LetterReplyListAdapter(this, R.layout.row_letter_answer, replies, isRecv);
        replyListView.setAdapter(replyListAdapter);
        //리스너 넣기
        ((LetterReplyListAdapter) replyListAdapter).setOnLikeClickListenerByAdapter(this); //like button

        // A received letter with CLOSE status gets a blank CLOSE placeholder first. It takes index
        // 0, so the replies from the response start at index 1, and like positions count the
        // placeholder.
        if(isRecv && letter.getStatus() == Letter.Status.CLOSE) {
            Letter addLetter = new Letter();
            addLetter.setStatus(Letter.Status.CLOSE);
            replies.add(addLetter);
        }

        // Each array element is mapped to a Letter by Gson in response order and appended after
        // the placeholder, if there is one.
        JSONArray replyJsonArray = new JSONArray(jsonObject.getString("replies"));

        //request에서 넘어온 letter들 replies에 담기
        for(int k=0;k<replyJsonArray.length();k++){

            Letter replyLetter = new Gson().fromJson(replyJsonArray.getJSONObject(k).toString(), Letter.class);

            replies.add(replyLetter);
        }

        replyListAdapter.notifyDataSetChanged();
        // The height is recomputed after the data change, so the list's height covers every row
        // that was just added.
        setListViewHeightBasedOnChildren(replyListView);
    }

    /**
     * Content comes from sendLetter, but screenshots are keyed by letter's id. Callers must set
     * both fields first, as LoadLetterTask does.
     */
    public void setLetterView(String subject, String body) throws Exception{
        letterFragment.setReadLetter(subject, body);

        //report 있을시 report btn 만들어주기
        if(sendLetter.getEmotionReportId() != null) {
            letterFragment.setReportBtn();
        }
        // Screenshots are added only for a non-null, non-empty attachment list.
        if(sendLetter.getAttachment() != null && sendLetter.getAttachment().size() > 0) {
            letterFragment.setScreenshot(letter.getId(), sendLetter.getAttachment());
        }
        letterFragment.setOnLetterBtnClickListener(this);
    }

    //리스트뷰 높이 재계산
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // Each row is inflated fresh and measured with a spec of 0, which means unspecified and
        // lets the row take its natural height. The heights are summed, and one divider is added
        // per gap between rows. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2
        // = 304. The ListView is then fixed at that height and shows every row at once.
        int totalHeight = 0;
        for (int i = 0; i < replyListAdapter.getCount(); i++) {
            View listItem = replyListAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (replyListAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Fetches the letter by id and fills the screen. Its failure handler uses ALERT_WITH_FINISH,
     * while the like task uses ALERT.
     */
    private class LoadLetterTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... strings) {
            try {
                String letterId = strings[0];

                String result = worryPostboxService.get(letterId);
                return new AsyncTaskResult<String>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {

                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if(result.getError() != null){
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    return;
                }

                JSONObject jsonObject = new JSONObject(result.getResult());

                // The response must contain the "letter", "sendLetter" and "worryPostbox" objects.
                // If any is missing, the catch below handles it with ALERT_WITH_FINISH.
                letter = new Gson().fromJson(jsonObject.getJSONObject("letter").toString(), Letter.class);
                sendLetter = new Gson().fromJson(jsonObject.getJSONObject("sendLetter").toString(), Letter.class);
                worryPostbox = new Gson().fromJson(jsonObject.getJSONObject("worryPostbox").toString(), WorryPostbox.class);

                setLetterView(sendLetter.getSubject(), sendLetter.getBody());

                //writereply layout load or readreply load
                if(isRecv && letter.getStatus() == Letter.Status.OPEN){
                    setWriteReplyLayout(jsonObject.getInt("replyMinCount"), jsonObject.getInt("replyMaxCount"));
                }
                else{
                    setReadReplyLayout(jsonObject);
                }

            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }


    /**
     * Fetches the emotion report for letter's id behind a progress overlay, then opens
     * EmotionReportMainActivity with the raw result string.
     */
    private class LoadReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (ViewGroup) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... strings) {
            try {
                String result = worryPostboxService.getEmotionReport(letter.getId());
                return new AsyncTaskResult<String>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {

                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if(result.getError() != null){
                    if(result.getError() instanceof TextAtException && result.getError().getMessage() != null){
                        TextAtException tae = (TextAtException) result.getError();
                        // "emotionreportfalse" shows its own alert and keeps this screen open. Any
                        // other error goes to the handler with ALERT_WITH_FINISH.
                        if(tae.getMessage().equals("emotionreportfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.letter_emotionreportfalse));
                            return;
                        }
                    }
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    return;
                }
                // The report is passed on as the unparsed response string under the "report"
                // extra. slide_up animates the report screen in.
                startActivity(new Intent(LetterActivity.this, EmotionReportMainActivity.class).putExtra("report", result.getResult()));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);

            } catch (Exception e) {

            } finally {
                asyncTask = null;
            }
        }
    }
}
