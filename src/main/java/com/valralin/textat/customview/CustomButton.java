/*
 * A Button that applies an asset font, adds an app-wide weight to its text size, and can centre a
 * left icon together with its label. The XML constructor reads a font name and a button type from
 * styled attributes, picks a text style for the type, then loads the font through CustomTypeface.
 * setCustomLeftIcon resizes a drawable to a share of the device size and installs it. The
 * overridden setCompoundDrawablesWithIntrinsicBounds records that drawable's width and requests
 * layout. onLayout then uses the width to shift the padding so the icon and text sit centred as
 * one block.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.ConversionService;

@SuppressWarnings("unused")
public class CustomButton extends Button {

    /**
     * Gap between icon and text, set in setCustomLeftIcon to about 0.96% of device width.
     */
    private int iconPadding;
    private Rect buttonRect;
    /**
     * Stays false until setCustomLeftIcon runs, so onLayout and the drawable override act like a
     * plain Button before that.
     */
    private boolean isDrawableIcon;
    /**
     * Intrinsic width of the left drawable, captured when the drawable is installed.
     */
    private int drawableWidth;
    private int deviceWidth;
    private int deviceHeight;

    // XML 정보 변환 처리 및 범용 적용 가능한 값 으로 변환
    public CustomButton(Context context, AttributeSet attrs) {
        // 부모 속성 적용
        super(context, attrs);

        // 글꼴 지정
        setCustomFont(attrs);

        // Device Size
        deviceWidth = ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
        // Device pixel sizes come from the application, so the context must be an Activity whose
        // application is TextAt or the casts fail.
        deviceHeight = ((TextAt) ((Activity) context).getApplication()).getHeightPixels();

        // Text Size
        setTextSize(ConversionService.pixelsToSp(context, getTextSize() + ((TextAt)((Activity)context).getApplication()).getTextWeight()));

    }

    /**
     * Builds a button in code with an explicit text style and font, and reads no styled
     * attributes.
     */
    public CustomButton(Context context, AttributeSet attrs, int textStyle, String fontName) {
        super(context, attrs);

        // The style is applied before the text size is read, so the weight is added to the style's
        // size.
        setTextAppearance(context, textStyle);

        // Text Size
        setTextSize(ConversionService.pixelsToSp(context, getTextSize() + ((TextAt) ((Activity) context).getApplication()).getTextWeight()));

        // 글꼴 재지정
        setCustomFont(fontName);
    }

    // XML 속성에서 글꼴과 버튼 타입을 읽어 적용
    private void setCustomFont(AttributeSet attrs) {
        // 글꼴 설정
        String fontStr;
        // Only index 0 of each styleable is read: the font name from CustomStyle and the type from
        // CustomButtonSet, which defaults to 0.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStyle);
        fontStr = ta.getString(0);
        ta.recycle();

        // 버튼 타입 지정
        int typeID;
        TypedArray tb = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButtonSet);
        typeID = tb.getInt(0, 0);
        tb.recycle();

        // An absent or empty font attribute falls back to the bold font.
        if (fontStr == null || fontStr.length() == 0) fontStr = "NotoSansKR-Bold-Hestia.otf";
        // Type 0 or any unlisted value keeps the XML appearance, while 1 and 2 apply preset
        // styles.
        switch (typeID) {
            case 0:
                break;
            case 1:
                setTextAppearance(getContext(), R.style.font10_brwon_white);
                break;
            case 2:
                setTextAppearance(getContext(), R.style.font10_grey_white);
                break;
        }

        setCustomFont(fontStr);
    }

    /**
     * Casts the object to String and passes it to the public setter.
     */
    private void setCustomFont(Object obj) {
        setCustomFont((String)obj);
    }

    public void setCustomFont(String asset) {
        // 글꼴 설정
        Typeface tf = CustomTypeface.get(getContext(), "fonts/" + asset);
        setTypeface(tf);
    }

    public void setCustomLeftIcon(int drawableID) {
        // 초기화
        buttonRect = new Rect();
        iconPadding = (int) (deviceWidth * 0.00963);
        // Set before the drawable is installed so the override below records its width.
        isDrawableIcon = true;

        // The icon is resized to 9.2% of device width by 4.27% of device height, and installing it
        // goes through the override below.
        Drawable changeDrawable = BitmapService.resizeDrawable(getContext(), drawableID, (int) (deviceWidth * 0.092), (int) (deviceHeight * 0.04271));
        setCompoundDrawablesWithIntrinsicBounds(changeDrawable, null, null, null);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isDrawableIcon) {
            // 문자열 영역 수치 계산
            Paint p = getPaint();
            String content = getText().toString();
            // Measures only the label's glyph bounds, without any padding.
            p.getTextBounds(content, 0, content.length(), buttonRect);
            int contentWidth = buttonRect.width();	// 문자만의 사이즈값. 패딩이나 전체 버튼 값이 아닌 문자열 만의 데이터
            int drawableWidth = this.drawableWidth; // 버튼 속성 Drawable
            int totalWidth = drawableWidth + iconPadding + contentWidth;	// 이미지와 값의 총 길이

            // 영역의 절반 값을 기준으로, 텍스트 처음 앞 자리값을 찾는다.
            float midPointX = getWidth() * 0.5f;	// 버튼 가로 영역의 절반
            float midPointFont = totalWidth * 0.5f;	// 문자열 및 아이콘이 차지하는 전체 영역의 절반

            // Example: a 400 px button with a 40 px icon, a 10 px gap and 100 px of text gives
            // totalWidth 150, midPointX 200, midPointFont 75, so resultPosX is 125.
            int resultPosX = (int) (midPointX - midPointFont);

            // 요소 좌측에 들어가는 아이콘 정렬 스타일
            setCompoundDrawablePadding(-resultPosX + iconPadding);
            // In the example the left padding becomes 115 and the drawable padding set just above
            // becomes -115, so the icon starts where the centred block begins.
            setPadding(resultPosX - iconPadding, 0, 0, 0);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (isDrawableIcon) {
            // This path runs only once an icon has been set, and requestLayout makes onLayout
            // re-centre with the new width.
            drawableWidth = left.getIntrinsicWidth();
            requestLayout();
        }
    }

}
