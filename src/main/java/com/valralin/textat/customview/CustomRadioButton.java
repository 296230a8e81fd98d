/*
 * Radio button that configures itself from XML attributes: a poll flag, a font from the fonts
 * asset folder, a text size raised by the application's text weight, and an optional drawable on
 * the left. All setup runs in the constructor, which needs the context to be an Activity whose
 * application is TextAt.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;

public class CustomRadioButton extends RadioButton {
    /**
     * Read from the IsPollRB attribute in the constructor and false when absent; onMeasure
     * branches on it.
     */
    private Boolean isPoll = false;

    public CustomRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setPollFlag(attrs);     //Poll(설문) 여부 설정
        setCustomFont(attrs);   //폰트 설정
        // getTextSize returns pixels, so the weight is added to the pixel size and the sum
        // converted to sp for setTextSize, which takes sp by default.
        setTextSize(ConversionService.pixelsToSp(context, getTextSize() + ((TextAt)((Activity)context).getApplication()).getTextWeight()));     //텍스트 사이즈 가중치 더하기

        TextAt thisApplication = (TextAt) ((Activity) context).getApplication();

        isCommonRadioBtn(attrs, thisApplication); //기본 라디오 버튼 생성
    }

    private void setCustomFont(AttributeSet attrs){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStyle);
        String customFont = typedArray.getString(0);
        // A missing or empty font attribute falls back to the default font file.
        customFont = (customFont == null || customFont.length() == 0) ? "NotoSansKR-Bold-Hestia.otf" : customFont;
        setCustomFont(customFont);
        typedArray.recycle();
    }

    private void setPollFlag(AttributeSet attrs){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IsPollRB);
        isPoll = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    private void isCommonRadioBtn(AttributeSet attrs, TextAt thisApplication){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonRB);
        Drawable btnDrawable = typedArray.getDrawable(0);
        typedArray.recycle();

        // A left drawable is added only when the CommonRB attribute provides one, with padding of
        // 1% of screen width; for example, a 1080 px screen gives (int)10.8 = 10 px.
        if(btnDrawable != null){
            btnDrawable.setBounds(0, 0, 0, 0);
            setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
            setCompoundDrawablePadding((int)(thisApplication.getWidthPixels() * 0.01));
        }
    }

    public void setCustomFont(String asset) {
        Typeface tf = CustomTypeface.get(getContext(), "fonts/" + asset);
        setTypeface(tf);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isPoll){
            super.onMeasure(widthMeasureSpec, widthMeasureSpec-25);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
