/*
 * Provides an EditText that applies a font from the assets, enlarges the text by an
 * application-wide amount, and can optionally draw ruled lines and mask characters with a dot. The
 * constructor reads the screen size from TextAt, so its context must be an Activity. It sets the
 * font from the CustomStyle attribute, reads the line and password flags from CustomEditText, and
 * finally applies the adjusted text size.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;

public class CustomEditText extends AppCompatEditText {

	private boolean isLine;

	private Paint editorPaint;

	private final int deviceWidth;
	private final int deviceHeight;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TextAt application = (TextAt) ((Activity) context).getApplication();

		// getTextSize is in pixels, and the application's text weight is added to it, for example
		// 42 + 6 = 48 px.
		float textSize = getTextSize() + application.getTextWeight();

		this.deviceWidth = application.getWidthPixels();
		this.deviceHeight = application.getHeightPixels();

		setCustomFont(attrs);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomEditText);

		setCustomLineEditor(typedArray, textSize);
		setCustomPassword(typedArray);

		typedArray.recycle();

		// setTextSize(float) takes sp, so the pixel total is converted back before being applied.
		setTextSize(ConversionService.pixelsToSp(context, textSize));
	}

	private void setCustomFont(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomStyle);
		// Index 0 of CustomStyle holds the font file name. A missing or empty value falls back to
		// the bundled default file.
		String customFont = typedArray.getString(0);

		if ((null == customFont) || (0 == customFont.length())) {
			customFont = "NotoSansKR-Regular-Hestia.otf";
		}

		setCustomFont(customFont);

		typedArray.recycle();
	}

	public void setCustomFont(String asset) {
		Typeface typeface;

		typeface = CustomTypeface.get(getContext(), "fonts/" + asset);
		setTypeface(typeface);
	}

	private void setCustomPassword(TypedArray typedArray) {
		// Index 1 of the CustomEditText styleable is the password flag, and index 0 is the line
		// flag read below.
		if (typedArray.getBoolean(1, false)) {
			setTransformationMethod(new MyPasswordTransformationMethod());
		}
	}

	private void setCustomLineEditor(TypedArray typedArray, float textSize) {
		this.isLine = typedArray.getBoolean(0, false);

		if (this.isLine) {
			this.editorPaint = new Paint();
			this.editorPaint.setStyle(Paint.Style.STROKE);
			this.editorPaint.setColor(0x88b2aa9b);
			// On a 1920 px tall screen the stroke is (int)(1920 * 0.0025) = 4 px and the extra
			// line spacing is (int)(1920 * 0.02) = 38 px.
			this.editorPaint.setStrokeWidth((int) (this.deviceHeight * 0.0025));
			setLineSpacing((int) (this.deviceHeight * 0.02), 1.0f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (this.isLine) {
			Paint paint = this.editorPaint;
			int lineCount = getLineCount();
			int height = getMeasuredHeight();
			int lineHeight = getLineHeight();
			// Lines fill the whole view even when there are few text rows. With a height of 600
			// and a line height of 70, 600/70 + 1 = 9 rows give 8 lines, drawn at y = 70 to 560,
			// since the loop starts at 1.
			int viewLineCount = height / lineHeight + 1;

			if (lineCount < viewLineCount) {
				lineCount = viewLineCount;
			}

			int y = 0;
			int padding = (int) (this.deviceWidth * 0.018);
			for (int i = 1; i < lineCount; i++) {
				y += lineHeight;
				canvas.drawLine(padding, y, getMeasuredWidth() - padding, y,
						paint);
			}
		}

		// The lines are drawn before the superclass draws, so the text is painted over them.
		super.onDraw(canvas);
	}

	public class MyPasswordTransformationMethod extends
			PasswordTransformationMethod {
		/**
		 * Returns a wrapper whose length and subSequence pass through to the source, while every
		 * charAt returns a dot.
		 */
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private final CharSequence source;

			public PasswordCharSequence(CharSequence source) {
				this.source = source;
			}

			public int length() {
				return this.source.length();
			}

			public CharSequence subSequence(int start, int end) {
				return this.source.subSequence(start, end);
			}

			public char charAt(int index) {
				return '●';
			}
		}
	}
}
