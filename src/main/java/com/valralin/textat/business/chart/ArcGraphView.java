/*
 * Custom view that draws a circular progress ring for a percentage. It draws a background disc,
 * then an arc that starts at the top and runs clockwise, round caps at both arc ends, and finally
 * an inner disc over the middle. Sizes come from the application's screen width and are set in the
 * two-argument constructor. Only views built that way have the paints and sizes that onDraw relies
 * on. Each frame grows mySweep by SWEEP_INC and calls invalidate until the target angle is
 * reached, which animates the ring over successive draws.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.valralin.textat.TextAt;
import com.valralin.textat.customview.CustomTypeface;

public class ArcGraphView extends View{
    private static final String LOG = "DRAW_ARCCHART";
    /**
     * Degrees added per frame: a 50% target, 180 degrees, is reached after 18 frames.
     */
    private final static float SWEEP_INC = 10.00f;

    private TextAt textApplication;

    private Paint paint;

    private Paint textPaint;
    private Paint textPercentPaint;
    private Paint accuracyPaint;

    /**
     * Current drawn sweep in degrees, rising from 0 to angle. It is never reset, so the animation
     * plays once per instance.
     */
    private float mySweep;
    /**
     * Used as the full width and height of the view, and the drawing uses half of it as the outer
     * radius.
     */
    private float circleRadius;

    private int angle;
    private int color;
    private int per;

    private float arcWidth;


    //----------------------------------------------------------------------------------------------
    public ArcGraphView(Context context){
        super(context);
    }

    //----------------------------------------------------------------------------------------------
    public ArcGraphView(Context context, float per, int color) {
        super(context);

        // The cast requires an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) getContext();

        textApplication = (TextAt) activity.getApplication();
        setChartSize(textApplication.getHeightPixels(), textApplication.getWidthPixels());

        // Target sweep in degrees, truncated to int; for example, 37.5 percent gives 135.
        angle = (int)percentToAngle(per);
        this.color = color;
        this.per = (int)per;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface typefaceBlack = CustomTypeface.get(context, "fonts/NotoSansKR-Black-Hestia.otf");
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typefaceBlack);
        textPaint.setColor(Color.WHITE);


        Typeface typefaceRegular = CustomTypeface.get(context, "fonts/NotoSansKR-Regular-Hestia.otf");
        textPercentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPercentPaint.setTypeface(typefaceRegular);
        textPercentPaint.setColor(Color.WHITE);


        Typeface typefaceBold = CustomTypeface.get(context, "fonts/NotoSansKR-Bold-Hestia.otf");
        accuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accuracyPaint.setTextAlign(Paint.Align.CENTER);
        accuracyPaint.setTypeface(typefaceBold);
        accuracyPaint.setColor(Color.WHITE);

    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas){
        drawBgCircle(canvas);
        drawArc(canvas);

        drawPercentage(canvas, per);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call still runs, but its result is replaced by a square of circleRadius
        // pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(Math.round(circleRadius),Math.round(circleRadius));
    }

    //----------------------------------------------------------------------------------------------
    private void setChartSize(int height, int width){
        // On a 1080-pixel-wide screen this gives a 283.5-pixel view and a 33.75-pixel stroke.
        circleRadius = (float)(width * 0.2625);
        arcWidth = (float)(width * 0.03125);
    }

    //----------------------------------------------------------------------------------------------
    private void drawBgCircle(Canvas canvas){
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD9D9D9);
        paint.setAntiAlias(true);

        float centerMargin = circleRadius/2;
        canvas.drawCircle(centerMargin,centerMargin,centerMargin,paint);
    }

    //----------------------------------------------------------------------------------------------
    private void drawArc(Canvas canvas){
        // Inset by half the stroke, because a stroke is centred on the oval's edge and would
        // otherwise spill outside the view.
        RectF rect = new RectF(arcWidth/2,arcWidth/2, circleRadius-arcWidth/2, circleRadius-arcWidth/2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);

        canvas.drawColor(Color.alpha(0xFF00FFFF));
        // Starts at -90 degrees, the top, and sweeps clockwise by the current animated amount.
        canvas.drawArc(rect, -90, mySweep, false, paint);


        //circle start
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // A coloured disc with a white disc over it marks the arc's start point at the top.
        canvas.drawCircle(circleRadius/2,arcWidth/2,arcWidth/2,paint);

        //circle start
        paint.setColor(Color.WHITE);
        canvas.drawCircle(circleRadius/2-2,arcWidth/2,arcWidth/2-2,paint);


        // Distance from the centre to the middle of the stroke. Subtracting 90 from mySweep
        // matches drawArc's start at the top, so dx and dy land on the arc's current end.
        double radian = ((circleRadius/2)-(arcWidth/2));

        float dx = (float)(radian*Math.cos(Math.toRadians(mySweep-90)))+circleRadius/2;
        float dy = (float)(radian*Math.sin(Math.toRadians(mySweep-90)))+circleRadius/2;


        paint.setColor(color);
        canvas.drawCircle(dx, dy, arcWidth/2, paint);

        // animate the sweep until it reaches the target angle
        if(mySweep < angle){
            // Math.min stops exactly on angle: with angle 135 the sweep goes 130 and then 135, not
            // 140.
            mySweep = Math.min(mySweep + SWEEP_INC, angle);
            invalidate();
        }

        paint.setColor(Color.WHITE);
        // The white start disc is drawn again after the end cap, so it stays on top when the end
        // cap reaches it near 360 degrees.
        canvas.drawCircle(circleRadius/2-2,arcWidth/2,arcWidth/2-2,paint);
    }

    //----------------------------------------------------------------------------------------------
    private void drawPercentage(Canvas canvas, int percentage){
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2B2F35);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);

        // Leaves exactly one arcWidth of ring visible, and because it is drawn last it covers the
        // centre of the arc and the background disc.
        float distance = (circleRadius/2)-arcWidth;
        float centerMargin = circleRadius/2;
        canvas.drawCircle(centerMargin, centerMargin, distance, paint);
    }

    private float percentToAngle(float percent){
        // Maps 0 to 100 onto 0 to 360 degrees, so 25 gives 90.
        return (float)(percent/100*360);
    }

}
