/*
 * Builds one reply card in a letter thread, either as an editable form for the current user or as
 * a read-only view of an existing reply with a like button. A caller runs initLayout first, which
 * loads the screen size and current user from the application, binds the child views and sizes
 * them, and then calls either setWriteLayout or setReadLayout. Write mode keeps the anonymity
 * toggle, the length check and the counter in fields, and hands the text to OnReplyClickListener
 * on submit. Read mode reports a like through OnLikeClickListener with the caller's index.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;

public class CustomLetterReply extends LinearLayout {
    private LinearLayout letterLayout;
    private LinearLayout thumbLayout;
    private ImageView thumbYourAvatar;
    private LinearLayout replyLayout;
    private EditText replyEditText;
    private TextView nameTextView;
    private Button anonymityBtn;
    private TextView textCntTextView;
    private CustomButton answerBtn;

    /**
     * Must be set before the answer button is clicked in write mode, because both the send path
     * and the error path call it without a null check.
     */
    protected OnReplyClickListener onReplyClickListener;
    /**
     * Must be set before a like click in read mode; only replies that are not COMPLETE and not
     * isYourLetter get a listener that calls it.
     */
    protected OnLikeClickListener onLikeClickListener;

    /**
     * True while the reply is to be posted anonymously; it changes only through
     * setAnonymityNameTextView, so the button state and the shown name stay in step.
     */
    private boolean isAnonymity;
    /**
     * Set by the text watcher when the length falls outside the min/max range. It is false until
     * the first edit, so an untouched empty box is rejected by the empty-text check instead.
     */
    private boolean isLimitedReply;
    /**
     * Kept so initLayout can detach it before a new setWriteLayout adds another; otherwise each
     * reuse of the view would stack watchers holding old limits.
     */
    private TextWatcher textWatcher;
    /**
     * Last length seen by the watcher; initLayout does not reset it, so a repeated setWriteLayout
     * shows the previous count until the next edit.
     */
    private int replyLength;
    private User user;


    /**
     * Screen size in pixels, copied from the application in initLayout; every size in setLayout is
     * a fraction of these.
     */
    private int deviceHeight;
    private int deviceWidth;

    public interface OnReplyClickListener {
        void onReplyClickListener(View v, String body, boolean isAnonymity);
        void onClickErrListener(String message);
    }

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener;
    }

    public interface OnLikeClickListener {
        void onLikeClickListener(View v, int index);
    }

    public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
        this.onLikeClickListener = onLikeClickListener;
    }

    public CustomLetterReply(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initLayout() {
        // getContext() must be an Activity whose application is TextAt, or these casts throw
        // ClassCastException.
        TextAt thisApplication = (TextAt) ((Activity) getContext()).getApplication();

        deviceWidth = thisApplication.getWidthPixels();
        deviceHeight = thisApplication.getHeightPixels();
        user = thisApplication.getCurrentUser();

        // On the first call textWatcher is null and replyEditText is not yet bound, so this check
        // also keeps the line away from a null view.
        if(textWatcher != null) { replyEditText.removeTextChangedListener(textWatcher); }

        setLayout();

        // Undoes what an earlier setup may have left on a reused view: the counter text, the
        // anonymity button that only write mode shows, and the answer button that setReadLayout
        // can hide.
        textCntTextView.setText("");
        anonymityBtn.setVisibility(View.GONE);
        answerBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the child views by id and sizes them from deviceWidth and deviceHeight, so it must run
     * after those are set. Each fraction is truncated by the int cast; for example, with a 1280 px
     * screen height the first margin is (int)(1280*0.03) = 38 px.
     */
    private void setLayout() {
        //sub - wrapper
        letterLayout = (LinearLayout) findViewById(R.id.letter_counsel_answer_layout);
        thumbLayout = (LinearLayout) findViewById(R.id.letter_counsel_thumb_layout);
        thumbYourAvatar = (ImageView) findViewById(R.id.letter_counsel_thumb_image);
        replyLayout = (LinearLayout) findViewById(R.id.letter_counsel_edittext_layout);
        replyEditText = (EditText) findViewById(R.id.letter_counsel_answer_edittext);
        nameTextView = (TextView) findViewById(R.id.letter_counsel_name_textview);
        anonymityBtn = (Button) findViewById(R.id.letter_counsel_anonymity_btn);
        textCntTextView = (TextView) findViewById(R.id.letter_counsel_textcnt_textview);
        answerBtn = (CustomButton) findViewById(R.id.letter_counsel_answer_btn);

        //resize
        LayoutParamsService.setMargin(letterLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                0, 0, 0, (int)(deviceHeight*0.03));
        LayoutParamsService.resizeWidthWithMargin(thumbLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int)(deviceWidth*0.2), (int)(deviceWidth*0.0906), (int)(deviceHeight*0.034), (int)(deviceWidth*0.0234), 0);
        LayoutParamsService.resizeHeight(thumbYourAvatar, (int)(deviceHeight*0.1233));

        LayoutParamsService.resizeWidthWithMargin(replyLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int)(deviceWidth*0.6016), 0, (int)(deviceHeight*0.026), (int)(deviceWidth*0.0906), 0);
        // Sides use width fractions and top and bottom use height fractions; on a 720 x 1280
        // screen that gives 12 px and 25 px.
        replyEditText.setPadding((int)(deviceWidth*0.018), (int)(deviceHeight*0.02), (int)(deviceWidth*0.018), (int)(deviceHeight*0.02));

        LayoutParamsService.setMargin(nameTextView, LayoutParamsService.ParentType.LINEARLAYOUT,
                0, (int)(deviceHeight*0.005), 0, 0);
        LayoutParamsService.resizeHeightWithMargin(anonymityBtn, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int)(deviceHeight*0.035), 0, (int)(deviceHeight*0.003), 0, 0);

        LayoutParamsService.setMargin(textCntTextView, LayoutParamsService.ParentType.LINEARLAYOUT,
                0, (int)(deviceHeight*0.008), 0, 0);
        LayoutParamsService.resizeHeightWithMargin(answerBtn, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int)(deviceHeight*0.065625), 0, (int)(deviceHeight*0.0219), 0, (int)(deviceHeight*0.0302));
    }

    /**
     * Needs initLayout first for the bound views and user. replyMinCount and replyMaxCount are
     * inclusive character limits, used by the watcher and filled into the error message.
     */
    public void setWriteLayout(final int replyMinCount, final int replyMaxCount) {
        // The user's avatar number indexes the male or female image array, so it must lie within
        // that array's bounds.
        thumbYourAvatar
            .setImageResource((user.getSex() == User.Sex.MALE) ?
                TextAtConst.avatarMaleImg[user.getAvatar()] : TextAtConst.avatarFemaleImg[user.getAvatar()]);

        // Every write form starts non-anonymous under the user's nickname.
        setAnonymityNameTextView(user.getNickname(), false);
        anonymityBtn.setVisibility(View.VISIBLE);
        anonymityBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mode, swapping between the fixed anonymous label and the
                // nickname.
                if (!isAnonymity) {
                    setAnonymityNameTextView("익명", true);
                } else {
                    setAnonymityNameTextView(user.getNickname(), false);
                }
            }
        });

        replyEditText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textCntTextView == null) { return; }

                // With min 10 and max 500, typing 5 characters marks the reply as limited and
                // shows 5/500 in the warning color. Any length from 10 through 500 restores the
                // normal color and clears the flag.
                if(s.length() < replyMinCount || s.length() > replyMaxCount) {
                    textCntTextView.setTextColor(0xFFFC7F8E);
                    isLimitedReply = true;
                } else {
                    textCntTextView.setTextColor(0xFFB19D8C);
                    isLimitedReply = false;
                }

                replyLength = s.length();
                textCntTextView.setText(s.length() + "/" + replyMaxCount);
            }
        });

        textCntTextView.setText(replyLength + "/" + replyMaxCount);

        answerBtn.setText(getContext().getString(R.string.letter_send_counsel));
        answerBtn.setCustomLeftIcon(R.drawable.letter_btn_check_icon);
        answerBtn.setBackgroundResource(R.drawable.btn_letter_green);
        answerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes on both success and
                // error.
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

                // A reply is sent only when it is non-empty and the watcher last found it in
                // range. Otherwise the error text has its #MIN and #MAX placeholders replaced by
                // the limits.
                if(replyEditText.getText() != null && replyEditText.getText().length() > 0 && !isLimitedReply) {
                    onReplyClickListener.onReplyClickListener(v, replyEditText.getText().toString(), isAnonymity);
                } else {
                    onReplyClickListener
                        .onClickErrListener(
                            getContext().getString(R.string.letter_replybodyfalse)
                                .replace("#MIN", Integer.toString(replyMinCount))
                                .replace("#MAX", Integer.toString(replyMaxCount)));
                }
            }
        });
    }

    private void setAnonymityNameTextView(String name, boolean flag) {
        isAnonymity = flag;
        anonymityBtn.setSelected(flag);
        nameTextView.setText(name);
    }

    /**
     * Needs initLayout first. index is passed back unchanged to onLikeClickListener so the caller
     * can tell which reply was liked. When isYourLetter is true and the reply is not COMPLETE, the
     * button is hidden instead of getting a listener.
     */
    public void setReadLayout(Letter reply, final int index, boolean isYourLetter) {
        thumbYourAvatar
            .setImageResource((reply.getSex() == User.Sex.MALE) ?
                TextAtConst.avatarMaleImg[reply.getAvatar()] : TextAtConst.avatarFemaleImg[reply.getAvatar()]);

        nameTextView.setText(reply.getNickname());

        replyEditText.setText(reply.getBody());
        // The same EditText used for writing shows the body here; zero minimum lines lets it
        // shrink to the text.
        replyEditText.setMinLines(0);
        setReadOnlyEditText(replyEditText);

        answerBtn.setText(getContext().getString(R.string.letter_like));
        answerBtn.setBackgroundResource(R.drawable.letter_green_btn);

        // A COMPLETE reply shows the selected heart with no listener, so clicks on it do nothing.
        if(reply.getStatus() == Letter.Status.COMPLETE) {
            answerBtn.setCustomLeftIcon(R.drawable.letter_btn_pinkheart_icon);
            answerBtn.setSelected(true);
            answerBtn.setOnClickListener(null);
        } else {
            answerBtn.setCustomLeftIcon(R.drawable.letter_btn_whiteheart_icon);
            answerBtn.setSelected(false);
            if(!isYourLetter) {
                answerBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLikeClickListener.onLikeClickListener(v, index);
                    }
                });
            } else {
                answerBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing focus and clicks and removing the key listener block the keyboard and editing while
     * the text stays visible.
     */
    private void setReadOnlyEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setClickable(false);
        editText.setKeyListener(null);
    }
}
