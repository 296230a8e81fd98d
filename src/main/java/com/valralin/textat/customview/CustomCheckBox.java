/*
 * A CheckBox that loads its font from the CustomStyle attribute and adds the app-wide text weight
 * to its text size. It also sets a left padding of 7.8125% of device width, e.g. 75 px on a 960 px
 * wide screen. The context must be an Activity whose application is TextAt.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;

@SuppressWarnings("unused")
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 글꼴 지정
        setCustomFont(attrs);

        // Text Size
        setTextSize(ConversionService.pixelsToSp(context, getTextSize() + ((TextAt) ((Activity) context).getApplication()).getTextWeight()));

        // Padding
        int deviceWidth = ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
        // Replaces any XML padding, setting top, right and bottom to 0.
        setPadding((int) (deviceWidth * 0.078125), 0, 0, 0);
    }

    private void setCustomFont(AttributeSet attrs) {
        // 글꼴 설정
        String fontStr;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStyle);
        fontStr = ta.getString(0);

        // An absent or empty attribute falls back to the bold font, and the TypedArray is recycled
        // only after the font is applied.
        if (fontStr == null || fontStr.length() == 0) fontStr = "NotoSansKR-Bold-Hestia.otf";
        setCustomFont(fontStr);
        ta.recycle();
    }

    public void setCustomFont(String asset) {
        // 글꼴 설정
        Typeface tf = CustomTypeface.get(getContext(), "fonts/" + asset);
        setTypeface(tf);
    }
}
