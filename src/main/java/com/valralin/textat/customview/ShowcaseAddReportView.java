/*
 * A view that erases a circle of the given radius, centered at (radius, radius), so the circle
 * just fills the square from 0 to twice the radius.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class ShowcaseAddReportView extends View {
	private Paint paint;
	private float radius;
	
	public ShowcaseAddReportView(Context context) {
		super(context);
	}
	
	public ShowcaseAddReportView(Context context, float radius) {
		super(context);
		this.radius = radius;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR mode erases the pixels it covers instead of painting color.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(radius, radius, radius, paint);
	}
}
