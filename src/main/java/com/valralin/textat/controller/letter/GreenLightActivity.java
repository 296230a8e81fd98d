/*
 * Shows one letter loaded by id, lets the user cast a green-light vote on it, and then shows the
 * vote result with a paged, likeable reply list and, in some cases, a reply box. onCreate builds
 * the shared layout and starts LoadLetterTask, whose result decides between the vote layout and
 * setResultLayout; VoteTask later switches to the result layout itself. Each server call runs in
 * an inner AsyncTask that shows a progress overlay on letter_layout, calls WorryPostboxService in
 * the background and updates the shared fields letter, sendLetter, bestLetter and replies on the
 * UI thread. The reply list sits inside a scroll view, so each change to replies is followed by an
 * adapter refresh and an explicit height recalculation.
 */
package com.valralin.textat.controller.letter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.GreenLightReplyListAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.customview.CustomListView;
import com.valralin.textat.customview.CustomScrollView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.GreenLight;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.WorryPostbox;
import com.valralin.textat.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the listener for its own buttons, the fragment's vote and report buttons,
 * reply row clicks and the adapter's like buttons, so every user action comes back to a handler in
 * this class.
 */
public class GreenLightActivity extends BaseFragmentActivity implements View.OnClickListener, GreenLightFragment.OnVoteBtnClickListener, GreenLightFragment.OnReportBtnClickListener, AdapterView.OnItemClickListener, GreenLightReplyListAdapter.OnLikeClickListenerByAdapter {
    /**
     * Letter loaded by id; its id goes to the vote, reply, paging and report requests, and its
     * status and like set decide what the user may still do.
     */
    private Letter letter;
    /**
     * Second letter from the same load response; it carries the green-light result, reply counts,
     * attachments and emotion report id shown in the fragment and the list header.
     */
    private Letter sendLetter;
    /**
     * Best reply from the result response, if any; when set it is kept at index 0 of replies and
     * new replies are inserted after it.
     */
    private Letter bestLetter;
    /**
     * Postbox from the load response, handed back to the caller in finish.
     */
    private WorryPostbox worryPostbox;

    /**
     * Outer scroll view holding the question fragment and the reply list; the top button and
     * ReplyTask scroll it in code.
     */
    private CustomScrollView wrapperScrollView;

    private GreenLightFragment greenLightFragment;
    /**
     * Passed back as the resend extra in finish.
     */
    private String resendMsg;

    /**
     * Header and footer rows are inflated and attached to the list once; later calls reuse these
     * references.
     */
    private View headerView;
    private View footerView;
    private GreenLightReplyListAdapter replyListAdapter;
    private ListView replyListView;

    /**
     * Backing list of the reply adapter, shared by every task; the position passed to
     * onLikeClickListener indexes into it.
     */
    private List<Letter> replies;
    /**
     * Set once an empty reply page arrives; it stops paging from footer clicks and lowers the
     * height allowance in setListViewHeightBasedOnChildren.
     */
    private boolean isLastReply = false;

    /**
     * Non-null while a vote request is running; onVoteBtnClick ignores clicks until VoteTask
     * clears it in its finally block.
     */
    private AsyncTask<String, Void, AsyncTaskResult<String>> voteAsyncTask;
    /**
     * Non-null while a like or dislike request runs, so taps on other like buttons are dropped
     * until LikeTask finishes.
     */
    private AsyncTask<Object, Void, AsyncTaskResult<String>> likeAsyncTask;

    /**
     * Assigned only in setResultLayout when the reply box is shown, so it stays null for letters
     * where replying is not offered.
     */
    private EditText replyEditText;

    /**
     * Upper bound on reply length, enforced both by the input filter on the reply box and by the
     * send check in onClick.
     */
    private final static int REPLY_MAXCOUNT = 140;

    private WorryPostboxService worryPostboxService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If isRestart reports true, nothing below runs: no layout is set and no letter is loaded.
        if (isRestart()) {
            return;
        }
        setContentView(R.layout.activity_greenlight);

        // Id of the letter to show; it is the only input LoadLetterTask passes to
        // worryPostboxService.get.
        String letterId = getIntent().getStringExtra("LETTER");

        worryPostboxService = textAt.getWorryPostboxService();

        // Must exist before any task finishes, since setResultLayout and the reply tasks add to
        // it.
        replies = new ArrayList<Letter>();

        // The fragment and buttons are set up before the load starts, so LoadLetterTask can fill
        // the fragment as soon as the data arrives.
        setGreenLightCommonLayout();

        new LoadLetterTask().execute(letterId);
    }

    private void setGreenLightCommonLayout() {
        wrapperScrollView = (CustomScrollView) findViewById(R.id.letter_scrollview);
        greenLightFragment = new GreenLightFragment();
        greenLightFragment.setOnVoteBtnClickListener(this);
        greenLightFragment.setOnReportBtnClickListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.letter_question_framelayout, greenLightFragment);
        transaction.commit();

        ImageButton topBtn = (ImageButton) findViewById(R.id.letter_reply_top_btn);
        topBtn.setOnClickListener(this);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.letter_close_btn);

        // Close button aligns to the right edge with a top margin of 2.3% of the screen height,
        // e.g. 44 px on a 1920 px tall screen.
        LayoutParamsService.setMarginRule(closeBtn, RelativeLayout.ALIGN_PARENT_RIGHT, -1,
                0, (int) (deviceHeight * 0.023), 0, 0);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Result data is only returned once the letter has loaded; if the load failed or is still
        // running, the caller gets no extras.
        if (letter != null) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("letter", letter)
                    .putExtra("worryPostbox", worryPostbox)
                    .putExtra("resend", resendMsg));
        }
        super.finish();
        // Exit animation: this screen slides down, with no animation for the screen underneath.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // After the last page the footer is only a closing edge, not a paging button, so row
        // clicks do nothing.
        if (isLastReply) {
            return;
        }

        // The last row without an item is the "more" footer
        if (position == adapterView.getAdapter().getCount() - 1) {
            // The list wraps header and footer around the adapter, and the footer row has no data
            // item. With a header, three replies and the footer, getCount is 5, position 4 is the
            // footer and position 3 holds the last reply, whose create time is sent as the paging
            // cursor.
            if (adapterView.getAdapter().getItem(position) == null) {
                new MoreReplyTask().execute(((Letter) adapterView.getAdapter().getItem(position - 1)).getCreateTime());
            }
        }
    }

    @Override
    public void onVoteBtnClick(String vote) {
        // A second vote tap while one request is running is ignored.
        if (voteAsyncTask != null) {
            return;
        }
        voteAsyncTask = new VoteTask();
        voteAsyncTask.execute(vote);
    }

    @Override
    public void onReportBtnClickListener(View v) {
        new LoadReportTask().execute();
    }

    @Override
    public void onLikeClickListener(View v, int position, boolean like) {
        // Ratings are refused on a closed or demolished letter before any other check.
        if (letter.getStatus() == Letter.Status.CLOSE || letter.getStatus() == Letter.Status.DEMOLITION) {
            baseFragmentUtil.defaultAlert(getString(R.string.letter_greenlight_like_close));
        } else if (letter.getLikes().contains(replies.get(position).getId())) {
            baseFragmentUtil.defaultAlert(getString(R.string.letter_greenlight_like_dup));
        } else if (likeAsyncTask == null) {
            likeAsyncTask = new LikeTask();
            likeAsyncTask.execute(position, like);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.letter_reply_write_btn:
                // Text must be 1 to 140 characters; the null check covers letters where the reply
                // box was never set up.
                if (replyEditText != null && replyEditText.getText().toString().length() > 0
                        && replyEditText.getText().toString().length() <= REPLY_MAXCOUNT) {
                    new ReplyTask().execute(replyEditText.getText().toString());
                } else {
                    baseFragmentUtil.defaultAlert(getString(R.string.letter_greenlight_replyfalse));
                }
                break;
            case R.id.letter_reply_top_btn:
                // Posted so the scroll runs after any pending layout pass.
                wrapperScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapperScrollView.smoothScrollTo(0, 0);
                    }
                });
                break;
        }
    }

    private void setVoteLayout(Letter letter) {
        greenLightFragment.setVoteLayout(letter);
    }

    private void setResultLayout(JSONObject jsonObject, boolean rePlay) throws Exception {
        // The fragment shows sendLetter's vote result first; rePlay is true only when called right
        // after a vote in this session.
        greenLightFragment.setResultLayout(sendLetter.getGreenLight(), sendLetter, rePlay);

        // The first reply page is parsed up front, because its size decides whether a closed
        // letter shows a list at all.
        JSONArray replyList = new JSONArray(jsonObject.getString("replies"));

        // IS_RECEIVE counts as true when the extra is absent. A received, closed letter shows the
        // close notice, and if it has no replies the method ends here, so no list, header or
        // footer is built.
        if (getIntent().getBooleanExtra("IS_RECEIVE", true) && letter.getStatus() == Letter.Status.CLOSE) {
            LinearLayout closeMsgLayout = (LinearLayout) findViewById(R.id.letter_close_layout);
            closeMsgLayout.setVisibility(View.VISIBLE);
            TextView closeTxt = (TextView) findViewById(R.id.letter_close_textview);
            closeTxt.setBackgroundDrawable(BitmapService.getRepeatYDrawable(this,
                    R.drawable.greenlight_paper_content_bg));
            LayoutParamsService.resizeHeightWithMargin(closeTxt, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceHeight * 0.1), 0, 0, 0, (int) (deviceHeight * 0.02));
            if (replyList.length() == 0) {
                return;
            }
        }

        // The best reply becomes the first item of replies, ahead of the page added below; the
        // adapter is also given it separately.
        if (jsonObject.has("bestReply")) {
            bestLetter = new Gson().fromJson(jsonObject.getString("bestReply"), Letter.class);
            replies.add(bestLetter);
        }

        LinearLayout replyLayout = (LinearLayout) findViewById(R.id.letter_reply_layout);
        replyLayout.setVisibility(View.VISIBLE);
        // replyListView must be assigned before setHeader, which attaches the header to it.
        replyListView = (CustomListView) findViewById(R.id.letter_reply_listview);
        replyListView.setOnItemClickListener(this);
        setHeader();
        View emptyView = findViewById(R.id.letter_reply_emptyview);
        emptyView.setBackgroundDrawable(BitmapService.getRepeatYDrawable(this,
                R.drawable.greenlight_paper_content_bg));
        // Empty placeholder is 10% of the screen height tall with a 2% bottom margin, on the same
        // repeating paper background as the rows.
        LayoutParamsService.resizeHeightWithMargin(emptyView, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceHeight * 0.1), 0, 0, 0, (int) (deviceHeight * 0.02));
        replyListView.setEmptyView(emptyView);
        // The adapter shares the replies list, so later additions only need notifyDataSetChanged.
        replyListAdapter = new GreenLightReplyListAdapter(this, R.layout.row_greenlight_answer, replies, bestLetter);
        replyListAdapter.setOnLikeClickListenerByAdapter(this);
        replyListView.setAdapter(replyListAdapter);
        // Must come after setAdapter, because it notifies the adapter and measures its rows.
        addRepliesListAndFooter(replyList);

        // Only a received letter in COMPLETE state gets the reply box; the list and empty view get
        // extra bottom margin (12% and 10% of screen height) to clear the write bar, which is 8.9%
        // tall.
        if (getIntent().getBooleanExtra("IS_RECEIVE", true) && letter.getStatus() == Letter.Status.COMPLETE) {
            LayoutParamsService.setMargin(replyListView, LayoutParamsService.ParentType.LINEARLAYOUT,
                    0, 0, 0, (int) (deviceHeight * 0.12));
            LayoutParamsService.resizeHeightWithMargin(emptyView, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceHeight * 0.1), 0, 0, 0, (int) (deviceHeight * 0.1));

            RelativeLayout replyWriteLayout = (RelativeLayout) findViewById(R.id.letter_reply_write_layout);
            LayoutParamsService.resizeHeight(replyWriteLayout, (int) (deviceHeight * 0.089));
            replyWriteLayout.setVisibility(View.VISIBLE);

            final Button sendBtn = (Button) findViewById(R.id.letter_reply_write_btn);
            LayoutParamsService.resizeWithMarginAndRule(sendBtn, (int) (deviceWidth * 0.172), (int) (deviceHeight * 0.063),
                    0, 0, (int) (deviceWidth * 0.016), 0,
                    RelativeLayout.CENTER_VERTICAL, -1, RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            sendBtn.setOnClickListener(this);

            replyEditText = (EditText) findViewById(R.id.letter_reply_write_edittext);
            replyEditText.setPadding((int) (deviceWidth * 0.016), (int) (deviceWidth * 0.016),
                    (int) (deviceWidth * 0.016), (int) (deviceWidth * 0.016));
            // Cap equal to REPLY_MAXCOUNT, so typed text never exceeds what onClick accepts.
            replyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(REPLY_MAXCOUNT)});
            replyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter key or Done both act as a tap on the send button; returning false lets
                    // the editor's default handling run as well.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                        sendBtn.performClick();
                    }
                    return false;
                }
            });
            replyEditText.addTextChangedListener(new TextWatcher() {
                // Remembers that the limit alert was already shown, so it is not repeated on every
                // change while at the limit.
                boolean isMax;

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if (replyEditText != null) {
                        // Below 140 characters the text keeps the normal color; at 140, the most
                        // the filter allows, it turns red. Typing the 140th character alerts once;
                        // deleting back to 139 resets isMax, so reaching 140 again alerts again.
                        if (charSequence.length() < 140) {
                            replyEditText.setTextColor(0xFF5C574B);
                            isMax = false;
                        } else {
                            if (!isMax) {
                                baseFragmentUtil.defaultAlert(getString(R.string.letter_greenlight_replyfalse));
                            }
                            replyEditText.setTextColor(0xFFFC7F8E);
                            isMax = true;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    private void setHeader() {
        // Built and attached only on the first call; later calls, such as after a new reply, only
        // refresh the count.
        if (headerView == null) {
            headerView = getLayoutInflater().inflate(R.layout.row_greenlight_answer_header, null);
            View headerFrameLayout = headerView.findViewById(R.id.row_greenlight_answer_wrapper_layout);
            // Header row is 5.1% of the screen height tall, with the title indented by 3% of the
            // width.
            LayoutParamsService.resizeHeight(headerFrameLayout, (int) (deviceHeight * 0.051));

            View replyTextView = headerView.findViewById(R.id.row_greenlight_answer_replytitle_text);
            LayoutParamsService.setMargin(replyTextView, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth * 0.03), 0, 0, 0);

            replyListView.addHeaderView(headerView);
        }
        TextView replyCountTextView = (TextView) headerView.findViewById(R.id.row_greenlight_answer_replycnt_text);
        // The leading space separates the count from the title beside it.
        replyCountTextView.setText(" " + sendLetter.getGreenLightReplyCount());
    }

    private void addRepliesListAndFooter(JSONArray replyList) throws Exception {
        ImageView footer;
        // Footer is attached once and then only has its image and height changed.
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.row_greenlight_answer_footer, null);
            replyListView.addFooterView(footerView);
        }

        // An empty page marks the end: the footer becomes the bottom paper edge at 1.5% of the
        // screen height and sizing switches to the smaller allowance. The isLastReply check keeps
        // this from running twice.
        if (replyList.length() == 0) {
            if (!isLastReply) {
                isLastReply = true;
                footer = (ImageView) footerView.findViewById(R.id.row_greenlight_answer_footer_img);
                footer.setImageResource(R.drawable.greenlight_paper_bottom_bg);
                LayoutParamsService.resizeHeight(footer, (int) (deviceHeight * 0.015));
                replyListAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(replyListView);
            }
            return;
        }
        // Each reply object is re-serialized and mapped by Gson onto Letter, then appended, so
        // later pages land below earlier ones in server order.
        for (int i = 0; i < replyList.length(); i++) {
            Letter reply = new Gson().fromJson(replyList.getJSONObject(i).toString(), Letter.class);
            replies.add(reply);
        }

        // A non-empty page keeps the footer as the "more" button, 8.6% of the screen height, since
        // another page may follow.
        footer = (ImageView) footerView.findViewById(R.id.row_greenlight_answer_footer_img);
        footer.setImageResource(R.drawable.greenlight_reply_more_btn);
        LayoutParamsService.resizeHeight(footer, (int) (deviceHeight * 0.086));

        replyListAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(replyListView);
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Nothing to measure before setResultLayout has created the adapter.
        if (replyListAdapter == null) return;

        int totalHeight = 0;
        // Starts with an allowance for the header and footer, which the adapter does not count:
        // 13.9% of the screen height while the "more" button shows, 6.8% after the last page. On a
        // 1000 px tall screen with two rows of 120 px and a 2 px divider: 139 + 240 + 2 = 381 px.
        totalHeight = isLastReply ? (int) (deviceHeight * 0.068) : (int) (deviceHeight * 0.139);

        for (int i = 0; i < replyListAdapter.getCount(); i++) {
            // Each row is built fresh without a recycled view and measured with unspecified width
            // and height, giving its natural size.
            View listViewItem = replyListAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there is one fewer than the row count; the fixed
        // total lets the whole list show inside the outer scroll view.
        params.height = totalHeight
                + (listView.getDividerHeight() * (replyListAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // 투표
    private class VoteTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        /**
         * Container and overlay from showProgress, kept so onPostExecute can remove the overlay
         * again.
         */
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;
        /**
         * Vote value sent, kept so the local letter can record it once the server accepts it.
         */
        private String voted;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                voted = params[0];
                return new AsyncTaskResult<String>(worryPostboxService.greenLight(letter.getId(), params[0]));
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

                if (result.getError() == null) {
                    JSONObject resultJsonObject = new JSONObject(result.getResult());
                    GreenLight greenLight = new Gson().fromJson(resultJsonObject.getJSONObject("greenLight").toString(), GreenLight.class);
                    // The server's green light replaces the one on sendLetter and its reply count
                    // rises by one; the local letter is marked COMPLETE with the vote just cast,
                    // which lets setResultLayout show the reply box for a received letter.
                    sendLetter.setGreenLight(greenLight);
                    sendLetter.setReplyCount(sendLetter.getReplyCount() + 1);
                    letter.setStatus(Letter.Status.COMPLETE);
                    letter.setGreenLight(new GreenLight(voted));
                    // rePlay true tells the fragment that this result follows a vote just made.
                    setResultLayout(resultJsonObject, true);
                } else {
                    // A letterfalse error maps to its own alert; any other error goes to the
                    // general handler in ALERT mode.
                    if (result.getError() instanceof TextAtException && result.getError().getMessage() != null &&
                            (((TextAtException) result.getError()).getMessage().equals("letterfalse"))) {
                        baseFragmentUtil.defaultAlert(getString(R.string.letter_moreletterfalse));
                    } else {
                        baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                    }
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {
                // Cleared in finally, so a failed vote or a parsing error still lets the user vote
                // again.
                voteAsyncTask = null;
            }
        }
    }

    // 날라온 편지보기
    private class LoadLetterTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Fetches the letter bundle as a JSON string for the given id.
                return new AsyncTaskResult<String>(worryPostboxService.get(params[0]));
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

                // A failed load leaves nothing to show, so it uses ALERT_WITH_FINISH, as do parse
                // errors in the catch below.
                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    return;
                }

                JSONObject resultJsonObject = new JSONObject(result.getResult());
                // The response must hold letter, sendLetter and worryPostbox objects; a missing
                // key throws and lands in the catch.
                letter = new Gson().fromJson(resultJsonObject.getJSONObject("letter").toString(), Letter.class);
                sendLetter = new Gson().fromJson(resultJsonObject.getJSONObject("sendLetter").toString(), Letter.class);
                worryPostbox = new Gson().fromJson(resultJsonObject.getJSONObject("worryPostbox").toString(), WorryPostbox.class);

                // The report button appears only when sendLetter has an emotion report id.
                if (sendLetter.getEmotionReportId() != null) {
                    greenLightFragment.setReportBtn();
                }

                // Screenshots are shown only for a non-empty attachment list, keyed by the loaded
                // letter's id.
                if (sendLetter.getAttachment() != null && sendLetter.getAttachment().size() > 0) {
                    greenLightFragment.setScreenshot(letter.getId(), sendLetter.getAttachment());
                }

                // A received, OPEN letter with no green light yet shows the vote layout; anything
                // else, including letters opened with IS_RECEIVE false, goes straight to the
                // result layout with the first reply page from this same response.
                if (getIntent().getBooleanExtra("IS_RECEIVE", true) && letter.getStatus() == Letter.Status.OPEN
                        && letter.getGreenLight() == null) {
                    setVoteLayout(sendLetter);
                } else {
                    setResultLayout(resultJsonObject, false);
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }

    // 리포트 보기
    private class LoadReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (ViewGroup) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Requests the emotion report by the loaded letter's id.
                return new AsyncTaskResult<String>(worryPostboxService.getEmotionReport(letter.getId()));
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

                if (result.getError() == null) {
                    // The report JSON string is passed on unparsed, and the report screen slides
                    // up over this one.
                    startActivity(new Intent(GreenLightActivity.this, EmotionReportMainActivity.class)
                            .putExtra("report", result.getResult()));
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                } else {
                    // emotionreportfalse gets its own alert; any other service error uses
                    // ALERT_WITH_FINISH, while parse errors use ALERT.
                    if (result.getError() instanceof TextAtException && result.getError().getMessage() != null &&
                            (((TextAtException) result.getError()).getMessage().equals("emotionreportfalse"))) {
                        baseFragmentUtil.defaultAlert(getString(R.string.letter_emotionreportfalse));
                    } else {
                        baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    }
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {
                asyncTask = null;
            }
        }
    }

    // 답장하기
    private class ReplyTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;
        private Letter myReply;
        private String body;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Body kept so a local reply can be built if the server answers letterfalse.
                body = params[0];
                return new AsyncTaskResult<String>(worryPostboxService.reply(letter.getId(), params[0]));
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

                if (result.getError() != null) {
                    // A letterfalse error is not shown; a local reply is built from the typed
                    // body, the current user's nickname and avatar, the letter's green light and
                    // the current time, and is inserted like a server reply. It has no id, which
                    // LikeTask checks.
                    if (result.getError() instanceof TextAtException && result.getError().getMessage().equals("letterfalse")) {
                        myReply = new Letter();
                        myReply.setBody(body);
                        myReply.setNickname(textAt.getCurrentUser().getNickname());
                        myReply.setAvatar(textAt.getCurrentUser().getAvatar());
                        myReply.setGreenLight(letter.getGreenLight());
                        myReply.setCreateTime(DateUtil.getTime14());
                    } else {
                        baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                        return;
                    }
                }
                JSONObject resultJsonObject;
                // Parsed only when no local reply was built, that is on success.
                if (myReply == null) {
                    resultJsonObject = new JSONObject(result.getResult());
                    myReply = new Gson().fromJson(resultJsonObject.getJSONObject("reply").toString(), Letter.class);
                }

                // Keep the best reply on top
                if (bestLetter == null) {
                    replies.add(0, myReply);
                } else {
                    replies.add(1, myReply);
                }
                // The header count rises by one and the list is re-measured so the new row fits
                // inside the scroll view.
                sendLetter.setGreenLightReplyCount(sendLetter.getGreenLightReplyCount() + 1);
                replyListAdapter.notifyDataSetChanged();
                setHeader();
                setListViewHeightBasedOnChildren(replyListView);
                // The box is cleared only after the reply is accepted; an error that returns early
                // keeps the typed text.
                replyEditText.setText("");
                // Posted so the scroll uses positions after the new row is laid out; it scrolls to
                // the bottom edge of the question frame.
                replyListView.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapperScrollView.smoothScrollTo(0, findViewById(R.id.letter_question_framelayout).getBottom());
                    }
                });
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {
                voteAsyncTask = null;
            }
        }
    }

    // 답장 더보기
    private class MoreReplyTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Sends the letter id with the create time of the last shown reply as the paging
                // cursor.
                return new AsyncTaskResult<String>(worryPostboxService.more(letter.getId(), params[0]));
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
                if (result.getError() == null) {
                    JSONObject resultJsonObject = new JSONObject(result.getResult());
                    // An empty array here ends paging through addRepliesListAndFooter.
                    addRepliesListAndFooter(new JSONArray(resultJsonObject.getString("replies")));
                } else {
                    if (result.getError() instanceof TextAtException && result.getError().getMessage() != null &&
                            (((TextAtException) result.getError()).getMessage().equals("letterfalse"))) {
                        // letterfalse gets its own alert; other errors go to the general handler.
                        baseFragmentUtil.defaultAlert(getString(R.string.letter_moreletterfalse));
                    } else {
                        baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                    }
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {
                voteAsyncTask = null;
            }
        }
    }

    // 좋아요!
    private class LikeTask extends AsyncTask<Object, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;
        private int repliesIndex;
        private boolean isLike;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewGroup = (RelativeLayout) findViewById(R.id.letter_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Object... params) {
            try {
                // Parameters arrive in the order onLikeClickListener passes them: reply index,
                // then true for like or false for dislike.
                repliesIndex = (Integer) params[0];
                isLike = (Boolean) params[1];

                // A reply without an id, such as one built locally by ReplyTask, cannot be rated
                // on the server, so a letterfalse error is returned without a request and
                // onPostExecute treats it as success.
                if (replies.get(repliesIndex).getId() == null) {
                    return new AsyncTaskResult<String>(new TextAtException("letterfalse"));
                }
                if (isLike) {
                    worryPostboxService.greenLightLike(replies.get(repliesIndex).getId());
                } else {
                    worryPostboxService.greenLightDislike(replies.get(repliesIndex).getId());
                }
                return new AsyncTaskResult<String>("COMPLETE");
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
                // On success or letterfalse the counts change locally: the like or dislike count
                // rises by one and the reply id joins the letter's like set, which blocks a second
                // rating in onLikeClickListener.
                if (result.getError() == null || (result.getError() instanceof TextAtException &&
                        result.getError().getMessage().equals("letterfalse"))) {
                    if (isLike) {
                        int likeCount = replies.get(repliesIndex).getLikeCount();
                        replies.get(repliesIndex).setLikeCount(++likeCount);
                    } else {
                        int dislikeCount = replies.get(repliesIndex).getDislikeCount();
                        replies.get(repliesIndex).setDislikeCount(++dislikeCount);
                    }
                    letter.getLikes().add(replies.get(repliesIndex).getId());
                } else {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                }
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
            } finally {
                // The refresh runs even after an error, and clearing the guard lets the next
                // rating start.
                replyListAdapter.notifyDataSetChanged();
                likeAsyncTask = null;
            }
        }
    }
}
