/*
 * Makes a text view whose font, password masking and ruled-paper lines come from custom XML
 * attributes, and whose context menu copies its whole text to the clipboard. The first constructor
 * reads the font and password attributes, takes screen size from the application, then sets up the
 * ruling paint and enlarges the text size. onDraw draws the ruling before the text.
 * setRegisterForContextMenu must be called for the copy menu item to appear. Both constructors
 * cast the context to Activity and its application to TextAt, so they fail if either cast does not
 * hold.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;

public class CustomTextView extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {

	/**
	 * Only created when the line attribute is true; onDraw reads it only under the same flag.
	 */
	private Paint	editorPaint;	//Custom Edit Line Painter
	private int deviceWidth;
	private int deviceHeight;
	private boolean isLine;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Font runs first because a button-set value applies a text appearance, which can change
		// the text size read below.
		setCustomFont(attrs);
		setCustomPassword(attrs);

		deviceWidth = ((TextAt)((Activity)context).getApplication()).getWidthPixels();
		deviceHeight = ((TextAt)((Activity)context).getApplication()).getHeightPixels();

		float textSize = getTextSize();

		// Runs after deviceHeight is set, because stroke width and line spacing are derived from
		// it.
		setCustomLineEditor(attrs, textSize);

		// The application text weight is added in pixels before converting, e.g. 30 px plus a
		// weight of 2 gives pixelsToSp(32).
		setTextSize(ConversionService.pixelsToSp(context, textSize + ((TextAt)((Activity)context).getApplication()).getTextWeight()));
	}

	/**
	 * Unlike the XML constructor, the appearance is applied before the size adjustment, and the
	 * font comes from a file name argument rather than from attributes.
	 */
	public CustomTextView(Context context, AttributeSet attrs, int textAppearance, String font) {
		super(context, attrs);
		
		setTextAppearance(context, textAppearance);
		setTextSize(ConversionService.pixelsToSp(context, getTextSize() + ((TextAt)((Activity)context).getApplication()).getTextWeight()));
		
		setCustomFont(font);
		setCustomPassword(attrs);
	}
	
	
	/*
	 * Copy And Paste
	 * 
	 */
	public void setRegisterForContextMenu() {
		setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// The item reuses the platform copy id, so a click goes through onMenuItemClick to
		// onTextContextMenuItem.
		MenuItem copy = menu.add(0,
								 android.R.id.copy,
								 (int) 0,
								 "복사하기");

		copy.setOnMenuItemClickListener(this);
	}

	/*
	 * Event Listener
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return onTextContextMenuItem(item.getItemId());
	}

	@Override
	public boolean onTextContextMenuItem(int id) {

		// Whatever the id, the full text is copied; older platforms only offer the legacy text
		// clipboard.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			clipboard.setText(getText().toString());

		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", getText().toString());
			clipboard.setPrimaryClip(clip);
		}

		return false;
	}
	

	/*
	 * Custom font, Button Set, Password
	 * 
	 */
	private void setCustomFont(AttributeSet attrs) {

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStyle);
		// Index 0 of the styleable is read as the font file name under the fonts asset folder.
		String fontPath = a.getString(0);
		a.recycle();

		TypedArray b = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButtonSet);
		int buttonSet = (int) b.getInt(0, 0);
		b.recycle();

		// A null or empty attribute falls back to a fixed default font file.
		if (fontPath == null || fontPath.length() == 0) {
			fontPath = "NotoSansKR-Bold-Hestia.otf";
		}

		// Values other than 1 and 2, including the default 0, leave the appearance unchanged.
		switch (buttonSet) {
		case 1:
			setTextAppearance(getContext(), R.style.font10_brwon_white);
			break;
		case 2:
			setTextAppearance(getContext(), R.style.font10_grey_white);
			break;
		}

		setCustomFont(fontPath);
	}

	private void setCustomFont(Object fontObject) {
		setCustomFont((String) fontObject);
	}

	public void setCustomFont(String fontPath) {
		Typeface tf = CustomTypeface.get(getContext(), "fonts/" + fontPath);
		setTypeface(tf);
	}

	private void setCustomPassword(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		// Index 1 of this styleable is the password flag; index 0 is the line flag read in
		// setCustomLineEditor.
		boolean isPassword = a.getBoolean(1, false);
		a.recycle();

		if (isPassword)
			setTransformationMethod(new MyPasswordTransformationMethod());

	}
	
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			// Wraps the source without copying it, so the masked text follows later edits.
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private final CharSequence source;

			public PasswordCharSequence(CharSequence source) {
				this.source = source;
			}

			public int length() {
				return source.length();
			}

			public CharSequence subSequence(int start, int end) {
				return source.subSequence(start, end);
			}

			public char charAt(int index) {
				// Length and subSequence pass through, but every index reports the same fixed mask
				// character.
				return '\u25CF';
			}
		}

	}
	

	/*
	 * Custom Line Editor
	 * 
	 */
	private void setCustomLineEditor(AttributeSet attrs, float textSize) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		isLine = a.getBoolean(0, false);

		if (isLine) {
			editorPaint = new Paint();
			editorPaint.setStyle(Paint.Style.STROKE);
			editorPaint.setColor(0x88b2aa9b);
			// With deviceHeight 1920 the stroke is (int) 4.8 = 4 px and the extra line spacing is
			// (int) 38.4 = 38 px.
			editorPaint.setStrokeWidth((int) (deviceHeight*0.0025));
			setLineSpacing((int) (deviceHeight * 0.02), 1.0f);
		}

		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isLine) {
			Paint paint = editorPaint;

			int contentLine = getLineCount();
			int height = getMeasuredHeight();
			int lineHeight = getLineHeight();

			int lineCount = height / lineHeight + 1;
			int startingLine = (int) 1;
			int y = (int) 0;
			int startingX = (int) (deviceWidth * 0.018);

			if (contentLine < lineCount)
				lineCount = lineCount;
			else
				lineCount = contentLine;

			// Starting at 1 draws one line fewer than lineCount, at y = lineHeight, 2*lineHeight
			// and so on; with 9 that is 8 lines, from y 60 to 480.
			for (int i = startingLine; i < lineCount; i++) {
				// The inset is 1.8% of screen width on each side, about 19 px on a 1080 px screen.
				canvas.drawLine(startingX, y += lineHeight, getMeasuredWidth() - startingX, y, paint);
			}
		}

		// The ruling is painted first so the text is drawn over it.
		super.onDraw(canvas);
	}

}
