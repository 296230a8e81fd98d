/*
 * Runs the screen for writing and sending a request, either as a letter or as a green light, and
 * returns RESULT_OK to the caller after a successful send. Setup reads a price JSON from the
 * intent and shows a menu page (flipper child 0) with two image buttons. Picking one checks the
 * user's carrot balance, then swaps in the matching form fragment and shows flipper child 1. A
 * "resend" extra skips the menu and the carrot check. Report and image picks come back through
 * onActivityResult into fields that LoadRequestTask reads when it sends through
 * WorryPostboxService; a non-null asyncTask blocks a second send until the first one ends.
 */
package com.valralin.textat.controller.letter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.ImagePickerActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.ImageFileInfo;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LetterRequestActivity extends BaseSubFragmentActivity implements
        LetterRequestLetterFragment.OnLetterBtnClickListener,
        LetterRequestLetterFragment.OnReportClickListener,
        LetterRequestLetterFragment.OnImageUploadClickListener,
        View.OnClickListener,
        LetterRequestGreenLightFragment.OnGreenLightNextClickListener,
        LetterRequestGreenLightFragment.OnGreenLightReportClickListener,
        LetterRequestGreenLightFragment.OnGreenLightUploadClickListener {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell which child
     * screen returned.
     */
    private static final int REQUEST_SELECT_REPORT = 0;
    private static final int REQUEST_SELECT_IMAGE = 1;

    private ViewFlipper requestFlipper;
    private LetterRequestGreenLightFragment greenLightFragment;
    private LetterRequestLetterFragment letterFragment;
    /**
     * Chooses which fragment, which send overload and which price table is used; set by onClick or
     * from the resend letter.
     */
    private boolean isSubTypeLetter;
    /**
     * Non-null while a send is running; it guards against duplicate sends and is cleared in
     * onPostExecute's finally block.
     */
    private AsyncTask<Integer, Void, AsyncTaskResult<String>> asyncTask;

    /**
     * Report chosen in LetterReportListActivity; its id is sent with the request, or null when
     * none is chosen.
     */
    private EmotionReport emotionReport;

    /**
     * Null until the image picker first returns; it is passed back to the picker each time so the
     * previous selection is kept.
     */
    private ArrayList<ImageFileInfo> selectedImageList;
    /**
     * Set only after the server accepts a send; finishActivityForResult turns it into RESULT_OK.
     */
    private boolean resultOk;
    private User user;
    private WorryPostboxService worryPostboxService;
    /**
     * Taken from the "resend" intent extra; it stays null when that extra is absent.
     */
    private Letter resendLetter;
    public Letter getResendLetter() {
        return resendLetter;
    }

    /**
     * Parsed from the "price" intent extra; holds the firstWrite and freeGreenLight flags and the
     * per-option carrot price tables that isMinCarrot reads.
     */
    private JSONObject price;
    public JSONObject getPrice() {
        return price;
    }

    private boolean firstWrite;
    public boolean getFirstWrite() {
        return firstWrite;
    }

    private int freeGreenLight;
    public int getFreeGreenLight() {
        return freeGreenLight;
    }

    //
    // Life cycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestart() is true, no layout, title or listener is set up.
        if (isRestart()) {
            return;
        }

        setTitle(R.string.letter);
        setContentView(R.layout.activity_letter_request);

        setLeftBtn(R.string.previous);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doBackPressed();
            }
        });

        // Any exception here ends setup silently; if "price" is missing or lacks firstWrite or
        // freeGreenLight, setLayoutCommon is never reached and the menu buttons get no listeners.
        try {
            worryPostboxService = textAt.getWorryPostboxService();
            user = textAt.getCurrentUser();
            price = new JSONObject(getIntent().getStringExtra("price"));
            firstWrite = price.getBoolean("firstWrite");
            freeGreenLight = price.getInt("freeGreenLight");

            setLayoutCommon();

        } catch (Exception e) {
        }
    }

    @Override
    protected void initActivity() {
    }

    //
    // Layout
    //
    private void setLayoutCommon() throws Exception {
        requestFlipper = (ViewFlipper) findViewById(R.id.letter_request_viewflipper);
        // With false, the flipper sizes itself to the child on screen instead of the largest
        // child, so the short menu page is not padded to the height of the form.
        requestFlipper.setMeasureAllChildren(false);

        View letterMenuIncludeLayout = findViewById(R.id.letter_request_select_include);

        ImageView letterImageBtn = (ImageView) letterMenuIncludeLayout.findViewById(R.id.letter_request_letter_imagebtn);
        letterImageBtn.setOnClickListener(this);
        ImageView greenlightImageBtn = (ImageView) letterMenuIncludeLayout.findViewById(R.id.letter_request_greenlight_imagebtn);
        greenlightImageBtn.setOnClickListener(this);

        // A resend opens the form for the old letter's subtype at once, bypassing the menu and
        // isMinCarrot.
        if (getIntent().hasExtra("resend")) {
            resendLetter = (Letter) getIntent().getParcelableExtra("resend");

            if (resendLetter.getSubType() == Letter.SubType.LETTER) {
                isSubTypeLetter = true;
                setSubTypeLetterLayout();
            } else {
                isSubTypeLetter = false;
                setSubTypeGreenLightLayout();
            }
        }
    }

    private void setSubTypeLetterLayout() {
        // Only one of the two fragment fields is non-null at a time; doBackPressed and
        // finishFragment rely on this to know which form is showing.
        greenLightFragment = null;

        // A new fragment replaces any earlier one, so form input from a previous visit to the menu
        // is not carried over.
        letterFragment = new LetterRequestLetterFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.letter_question_framelayout, letterFragment);
        transaction.commit();

        // Child 1 holds the form container; child 0 is the letter or green light menu.
        requestFlipper.setDisplayedChild(1);

        letterFragment.setOnImageUploadClickListener(this);
        letterFragment.setOnLetterBtnClickListener(this);
        letterFragment.setOnReportClickListener(this);
    }

    private void setSubTypeGreenLightLayout() {
        letterFragment = null;

        greenLightFragment = new LetterRequestGreenLightFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.letter_question_framelayout, greenLightFragment);
        transaction.commit();

        requestFlipper.setDisplayedChild(1);

        greenLightFragment.setOnGreenLightNextClickListener(this);
        greenLightFragment.setOnGreenLightReportClickListener(this);
        greenLightFragment.setOnGreenLightUploadClickListener(this);
    }

    @Override
    public void onBackPressed() {
        doBackPressed();
    }

    //
    // Callback
    //
    private void doBackPressed() {
        // Back works in three steps: on the menu it finishes the activity; on the form's first
        // page it goes to finishFragment; on the form's second page it returns to the first page.
        if (requestFlipper.getDisplayedChild() == 0) {
            finishActivityForResult();
            return;
        }

        if ((letterFragment != null && letterFragment.getLetterDisplyedChild() == 0)
                || (greenLightFragment != null && greenLightFragment.getLetterDisplyedChild() == 0)) {
            // The fragment is cast in finishFragment according to isSubTypeLetter, which matches
            // the non-null field set by the layout methods.
            finishFragment(isSubTypeLetter ? letterFragment : greenLightFragment);
            return;
        }
        if (letterFragment != null && letterFragment.getLetterDisplyedChild() == 1) {
            letterFragment.setLetterDisplayedChild(0);
            // Scrolls to the top so the first page is shown from its start rather than at the old
            // scroll offset.
            ScrollView f = (ScrollView) findViewById(R.id.letter_request_scrollview);
            f.smoothScrollTo(0, 0);
            return;
        }
        if (greenLightFragment != null && greenLightFragment.getLetterDisplyedChild() == 1) {
            greenLightFragment.setLetterDisplayedChild(0);
            ScrollView f = (ScrollView) findViewById(R.id.letter_request_scrollview);
            f.smoothScrollTo(0, 0);
            return;
        }
    }

    /**
     * Goes back to the menu without asking when checkRequestInfo(true) returns 2 for a letter or 4
     * for a green light; for any other value it asks the user to confirm first.
     */
    private void finishFragment(Fragment fragment) {
        if (isSubTypeLetter) {
            LetterRequestLetterFragment f = (LetterRequestLetterFragment) fragment;
            if (f.getLetterDisplyedChild() == 0 && f.checkRequestInfo(true) == 2) {
                requestFlipper.setDisplayedChild(0);
                return;
            }

        } else {
            LetterRequestGreenLightFragment f = (LetterRequestGreenLightFragment) fragment;
            if (f.getLetterDisplyedChild() == 0 && f.checkRequestInfo(true) == 4) {
                requestFlipper.setDisplayedChild(0);
                return;
            }

        }

        // No dialog is built once the activity is finishing, since the window it would attach to
        // is going away.
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(LetterRequestActivity.this)
                .setMessage(getString(R.string.letter_request_back))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button returns to the menu; the fragment stays in place
                        // and is replaced by the next menu choice.
                        requestFlipper.setDisplayedChild(0);
                    }
                })
                .show();
    }

    /**
     * RESULT_CANCELED is returned unless a send succeeded earlier in this activity's life.
     */
    private void finishActivityForResult() {
        if (resultOk) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //
    // Check the Carrot
    //
    private boolean isMinCarrot() throws Exception {
        boolean result = true;

        // A letter is free when firstWrite is true; a green light is free when freeGreenLight
        // equals 0.
        boolean eventFree = (isSubTypeLetter && getFirstWrite()) || (!isSubTypeLetter && getFreeGreenLight() == 0);
        if (eventFree) {
            return result;
        }

        // An event table, when present, overrides the normal one: "letterEvent" falls back to
        // "default" and "greenLightEvent" falls back to "greenLight". If the fallback key is also
        // missing, getJSONObject throws to onClick, which ignores it.
        String eventType = isSubTypeLetter ? "letterEvent" : "greenLightEvent";
        if (!price.has(eventType)) {
            eventType = isSubTypeLetter ? "default" : "greenLight";
        }
        JSONObject event = price.getJSONObject(eventType);
        Iterator<String> keys = event.keys();

        // Find the lowest price among the options
        int minCarrot = -1;
        // Keeps the smallest value seen; for example {"a":3,"b":1,"c":5} gives 3, then 1, then
        // skips 5, so minCarrot is 1. An empty table leaves -1, so any non-negative balance
        // passes.
        while (keys.hasNext()) {
            String key = keys.next();
            if (minCarrot != -1 && minCarrot <= event.getInt(key)) {
                continue;
            }
            minCarrot = event.getInt(key);
        }

        // Reads the current user from textAt instead of the cached user field, so a balance
        // replaced by setUser after a send is the one checked.
        if (textAt.getCurrentUser().getCarrotCount() < minCarrot) {
            result = false;
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.carrotfalse))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(LetterRequestActivity.this, StoreActivity.class));
                            overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                        }
                    })
                    .show();
        }

        return result;
    }

    //
    // Select the Letter or GreenLight
    //
    @Override
    public void onClick(View view) {
        try {

            //
            // Check result
            //
            isSubTypeLetter = view.getId() == R.id.letter_request_letter_imagebtn;
            if (!isMinCarrot()) {
                return;
            }

            // Exceptions from the price lookup are caught below and ignored, so the tap then does
            // nothing.
            if (isSubTypeLetter) {
                setSubTypeLetterLayout();
            } else {
                setSubTypeGreenLightLayout();
            }

        } catch (Exception e) {
        }
    }

    //
    // Image file it is added
    //
    @Override
    public void onGreenLightUploadClick(View v) {
        // Sends the current selection to the picker; the list it returns replaces
        // selectedImageList completely.
        startActivityForResult(new Intent(this, ImagePickerActivity.class).putParcelableArrayListExtra("IMAGE_LIST", selectedImageList), REQUEST_SELECT_IMAGE);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
    }

    @Override
    public void onGreenLightReportClick(View v, boolean isSelectedReport) {
        // A true isSelectedReport means a report is already attached and this tap removes it;
        // otherwise the report list opens to choose one.
        if (isSelectedReport) {
            emotionReport = null;
        } else {
            startActivityForResult(new Intent(this, LetterReportListActivity.class), REQUEST_SELECT_REPORT);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
        }
    }

    @Override
    public void onGreenLightNextClickListener(View v, boolean isComplete) {
        // An incomplete form only scrolls to the top; a complete one starts LoadRequestTask unless
        // a send is already running.
        if (!isComplete) {
            ScrollView f = (ScrollView) findViewById(R.id.letter_request_scrollview);
            f.smoothScrollTo(0, 0);
        } else {
            if (asyncTask == null) {
                asyncTask = new LoadRequestTask();
                asyncTask.execute();
            }
        }
    }

    //
    // The Letter or GreenLight Send
    //
    @Override
    public void onLetterBtnClick(View v) {
        switch (v.getId()) {
            // The next button is handled here only by scrolling the shared ScrollView to the top.
            case R.id.letter_next_btn:
                ScrollView f = (ScrollView) findViewById(R.id.letter_request_scrollview);
                f.smoothScrollTo(0, 0);
                break;
            case R.id.letter_request_complete_btn:
                // The null check stops repeated taps from starting a second upload while the first
                // one is running.
                if (asyncTask == null) {
                    asyncTask = new LoadRequestTask();
                    asyncTask.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReportClick(View v, boolean isSelectedReport) {
        if (isSelectedReport) {
            emotionReport = null;
        } else {
            startActivityForResult(new Intent(this, LetterReportListActivity.class), REQUEST_SELECT_REPORT);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
        }
    }

    @Override
    public void onImageUploadClick(View v) {
        startActivityForResult(new Intent(this, ImagePickerActivity.class).putParcelableArrayListExtra("IMAGE_LIST", selectedImageList), REQUEST_SELECT_IMAGE);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_REPORT && resultCode == RESULT_OK) {
            // After a report is chosen, the report button of the visible form is enabled; this
            // assumes the matching fragment field is non-null.
            emotionReport = (EmotionReport) data.getParcelableExtra("emotion_report");

            if (isSubTypeLetter) {
                letterFragment.enableReportBtn();
            } else {
                greenLightFragment.enableReportBtn();
            }
        }

        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) {
            // An empty or null list from the picker disables the upload button state; a non-empty
            // one enables it.
            selectedImageList = data.getParcelableArrayListExtra("IMAGE_LIST");

            if (isSubTypeLetter) {
                if (null == selectedImageList || selectedImageList.size() == 0) {
                    letterFragment.disableImageUploadBtn();
                } else {
                    letterFragment.enableImageUploadBtn();

                }
            } else {
                if (null == selectedImageList || selectedImageList.size() == 0) {
                    greenLightFragment.disableImageUploadBtn();
                } else {
                    greenLightFragment.enableImageUploadBtn();

                }
            }
        }
    }

    //
    // Upload Letter and GreenLight request asyncTask
    //
    private class LoadRequestTask extends AsyncTask<Integer, Void, AsyncTaskResult<String>> {

        /**
         * Form values copied from the fragment's Letter in onPreExecute and sent by
         * doInBackground; group belongs only to letters, and the two answers belong only to green
         * lights.
         */
        private String nickname;
        private boolean hideMessage;
        private int maxReplyCount;
        private String body;
        private String subject;
        private String group;
        private String emotionReportId;
        private List<String> attachment;

        private String greenLightAnswer;
        private String redLightAnswer;

        /**
         * Parent of the progress overlay and the overlay itself, kept so onPostExecute can remove
         * the same overlay that showProgress added.
         */
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.letter_request_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);

            Letter letter;
            if (isSubTypeLetter) {
                // getLetterDetailInfo builds a Letter from the visible form for the given user;
                // the send uses only the fields copied below.
                letter = letterFragment.getLetterDetailInfo(user);

            } else {
                letter = greenLightFragment.getLetterDetailInfo(user);
            }

            nickname = letter.getNickname();
            hideMessage = letter.isHideMessage();
            maxReplyCount = letter.getMaxReplyCount();
            body = letter.getBody();
            subject = letter.getSubject();

            // Only the fields for the chosen subtype are filled; the others stay null and are not
            // passed to send.
            if (isSubTypeLetter) {
                group = letter.getGroup();

            } else {
                greenLightAnswer = letter.getGreenLightAnswer();
                redLightAnswer = letter.getRedLightAnswer();

            }

            // emotionReportId stays null when no report is chosen or the last one was removed.
            if (emotionReport != null) {
                emotionReportId = emotionReport.getId();
            }
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Integer... arg0) {
            try {
                // A zero reply count is rejected before any network call with a TextAtException
                // whose message is null, so onPostExecute passes it to the generic
                // exceptionHandler.
                if (maxReplyCount == 0 ) {
                    return new AsyncTaskResult<>(new TextAtException(null));
                }

                //
                // Upload the image that is selected in SelectedImageList
                //
                if (null != selectedImageList && selectedImageList.size() != 0) {
                    if (isSubTypeLetter) {
                        attachment = letterFragment.convertCompressedImageList(selectedImageList);
                    } else {
                        attachment = greenLightFragment.convertCompressedImageList(selectedImageList);
                    }

                    if (isSubTypeLetter) {
                        return new AsyncTaskResult<>(worryPostboxService.send(nickname, hideMessage, maxReplyCount, group, emotionReportId,
                                subject, body, attachment));

                    } else {
                        return new AsyncTaskResult<>(worryPostboxService.send(nickname, hideMessage, maxReplyCount, emotionReportId,
                                subject, body, attachment, greenLightAnswer, redLightAnswer));

                    }
                }

                if (isSubTypeLetter) {
                    return new AsyncTaskResult<>(worryPostboxService.send(nickname, hideMessage, maxReplyCount, group, emotionReportId,
                            subject, body));

                } else {
                    return new AsyncTaskResult<>(worryPostboxService.send(nickname, hideMessage, maxReplyCount, emotionReportId,
                            subject, body, greenLightAnswer, redLightAnswer));
                }

            } catch (Exception e) {
                // Any failure, including image conversion, is wrapped in the result so that
                // onPostExecute handles it.
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                // The overlay is removed first on every path, because the early returns below
                // would otherwise leave it on screen.
                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if (result.getError() == null) {
                    // A successful response is a JSON object whose "user" field holds the updated
                    // user as a JSON string; Gson parses it, and setUser replaces the app's
                    // current user, including the carrot count.
                    JSONObject data = new JSONObject(result.getResult());
                    User user = new Gson().fromJson(data.getString("user"), User.class);
                    textAt.setUser(user);
                    // Set before the isFinishing check, so a later finishActivityForResult reports
                    // RESULT_OK even if this dialog is skipped.
                    resultOk = true;

                    if (isFinishing()) {
                        return;
                    }

                    // The dialog cannot be cancelled, so closing it is the only way out, and that
                    // returns RESULT_OK to the caller.
                    String s = isSubTypeLetter ? getString(R.string.letter_write_complete) : getString(R.string.letter_greenlight_write_complete);
                    new AlertDialog.Builder(LetterRequestActivity.this)
                            .setCancelable(false)
                            .setMessage(s)
                            .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishActivityForResult();
                                }
                            })
                            .show();

                    return;
                }

                // Server error codes arrive as TextAtException messages; a null message is checked
                // first because the zero-reply-count case uses one, and any code not matched below
                // falls through to exceptionHandler.
                if (result.getError() instanceof TextAtException) {
                    if (result.getError().getMessage() != null) {
                        TextAtException textAtException = (TextAtException) result.getError();
                        //
                        // showing error
                        //
                        if (textAtException.getMessage().equals("carrotfalse")) {
                            new AlertDialog.Builder(LetterRequestActivity.this)
                                    .setCancelable(false)
                                    .setMessage(getString(R.string.carrotfalse))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(LetterRequestActivity.this, StoreActivity.class));
                                            overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                        }
                                    })
                                    .show();
                            return;
                        }

                        // The two subject codes share one alert, and the two body codes below
                        // share another.
                        if (textAtException.getMessage().equals("subjectfalse") || textAtException.getMessage().equals("subjectlengthfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.letter_subjectfalse));
                            return;
                        }

                        if (textAtException.getMessage().equals("bodyfalse") || textAtException.getMessage().equals("bodylengthfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.letter_bodyfalse));
                            return;
                        }

                        if (textAtException.getMessage().equals("image_null")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.notloading_imagefile_false));
                            return;
                        }
                    }
                }

                // Covers non-TextAtException errors, null messages and unknown codes.
                baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);

            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);

            } finally {
                // Clearing the task in finally lets a new send start after every outcome,
                // including the early returns and a failed parse of the response.
                asyncTask = null;
            }
        }
    }
}
