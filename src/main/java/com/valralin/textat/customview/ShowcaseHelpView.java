/*
 * A full-screen view that erases one shape from what lies beneath it and reports touches inside
 * that shape's bounds. Each shape constructor reads the screen size from the TextAt application,
 * which onMeasure then reports as the view's size. Each also builds the CLEAR paint that onDraw
 * uses. The shape is a circle, a rounded rectangle, or a Drawable rendered into a bitmap. On
 * ACTION_DOWN inside the circle's bounding square or inside the rectangle, the view calls
 * OnPerformTouchListener.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.valralin.textat.TextAt;

public class ShowcaseHelpView extends View {
	private Paint paint;
	private static final String LOG = "HELP_SERVICE";
	
	private TextAt textApplication;
	
	private int deviceWidth;
	private int deviceHeight;

	private Drawable drawable;
	
	private boolean isCircle;
	private float radius;
	
	protected OnPerformTouchListener onPerformTouchListener;
	
	private float centerX;
	private float centerY;
	private float width;
	private float height;
	
	public ShowcaseHelpView(Context context) {
		super(context);
	}
	
	/**
	 * The context must be an Activity whose application is TextAt, or the casts throw
	 * ClassCastException.
	 */
	public ShowcaseHelpView(Context context, float centerX, float centerY, float radius) {
		super(context);
		isCircle = true;
		this.centerX = centerX;
		this.centerY = centerY;
		
		this.radius = radius;
		
		textApplication = (TextAt) ((Activity)this.getContext()).getApplication();
		this.setLayout();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	/**
	 * centerX and centerY act as the rectangle's left and top edges, not its middle.
	 */
	public ShowcaseHelpView(Context context, float centerX, float centerY, float width, float height) {
		super(context);
		isCircle = false;
		this.centerX = centerX;
		this.centerY = centerY;
		
		this.width = width;
		this.height = height;
		
		textApplication = (TextAt) ((Activity)this.getContext()).getApplication();
		this.setLayout();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public ShowcaseHelpView(Context context, Drawable drawable) {
		super(context);
		isCircle = false;
		this.drawable = drawable;
		
		textApplication = (TextAt) ((Activity)this.getContext()).getApplication();
		this.setLayout();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		
		if (isCircle) {
			canvas.drawCircle(centerX, centerY, radius, paint);
		} else {
			// The drawable is drawn into a bitmap of its intrinsic size, and that bitmap is drawn
			// at the view's origin with the clearing paint. A drawable with no intrinsic size (-1)
			// makes createBitmap throw.
			if (this.drawable != null) {
				Bitmap bitmap = Bitmap.createBitmap(this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas canvas2 = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
				drawable.draw(canvas2);

				canvas.drawBitmap(bitmap, left, top, paint);
			} else {
				// For example, left 40, top 100, width 200 and height 80 give a rectangle from
				// (40,100) to (240,180) with 10 px corner radii.
				left = centerX;
				top = centerY;
				right = centerX + width;
				bottom = centerY + height;
				
				RectF rect = new RectF(new Rect((int)left, (int)top, (int)right, (int)bottom));
				canvas.drawRoundRect(rect, 10, 10, paint);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stored screen size replaces the parent's measurement, so the view covers the whole
		// screen whatever its layout parameters ask.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(this.deviceWidth, this.deviceHeight);
	}
	
	/* Set Layout */
	private void setLayout() {
		this.deviceWidth = textApplication.getWidthPixels();
		this.deviceHeight = textApplication.getHeightPixels();
	}
	
	public void setOnPerformTouchListener(OnPerformTouchListener onPerformTouchListener) {
		this.onPerformTouchListener = onPerformTouchListener;
	}
	
	public interface OnPerformTouchListener {
		public void onPerformTouchListener();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK drops the pointer index, so only the action type is compared.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				float x = event.getX();
				float y = event.getY();
				
				// The circle test uses the circle's bounding square with strict bounds. Center
				// (100,200) with radius 50 accepts x in (50,150) and y in (150,250), corners
				// included. A listener must be set before such a touch arrives.
				if (isCircle) {
					if (x > centerX - radius && x < centerX + radius) {
						if (y > centerY - radius && y < centerY + radius)
							this.onPerformTouchListener.onPerformTouchListener();
					}
				} else {
					if (x > centerX && x < centerX + width) {
						if (y > centerY && y < centerY + height)
							this.onPerformTouchListener.onPerformTouchListener();
					}
				}
		}
		
		return super.onTouchEvent(event);
	}
}
