/*
 * Shows a reply-rate ring as an arc chart built from drawable images scaled to a circleRadius
 * square. The one-argument constructor shows the grey image with no animation; the other picks a
 * pink or blue image by color and animates. In the animated mode each frame draws the coloured
 * image, covers it with a background image whose wedge from the top is cleared up to sweep
 * degrees, and calls invalidate until sweep reaches the target angle.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;

public class ReplyTimeArcGraphView extends View {
    private static final String LOG = "DRAW_ARCCHART";
    private static final float SWEEP_INC = 10;
    /**
     * The angle in degrees at which the animation stops.
     */
    private int angle;
    /**
     * Holds a drawable resource id, not a color value, because initChart receives the chosen image
     * resource.
     */
    private int color;
    private int circleRadius;
    private boolean isAnim;
    private float sweep;

    private TextAt textApplication;

    public ReplyTimeArcGraphView(Context context) {
        super(context);
        initChart((int) percentToAngle(100), R.drawable.report_arcchart_grey_img, false);
    }

    public ReplyTimeArcGraphView(Context context, int replyRatePercent, int color) {
        super(context);
        // 0xff6592ff selects the pink image, and any other value selects the blue one.
        int originColor = (color == 0xff6592ff) ?
                R.drawable.report_arcchart_pink_img : R.drawable.report_arcchart_blue_img;
        initChart((int) percentToAngle(replyRatePercent), originColor, true);

    }

    private void initChart(int angle, int color, boolean isAnim) {
        textApplication = (TextAt) ((Activity) getContext()).getApplication();
        int width = textApplication.getWidthPixels();

        // circleRadius is 0.258 of the screen width and is used as the full side of the square,
        // for example 278 pixels on a 1080-wide screen.
        circleRadius = (int) (width * 0.258);
        this.angle = angle;
        this.color = color;
        this.isAnim = isAnim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isAnim){
            canvas.drawBitmap(BitmapService.resizeImage(getContext(),
                    color, circleRadius, circleRadius),0, 0, null);

            Bitmap bitmap = Bitmap.createBitmap(circleRadius, circleRadius,
                    Bitmap.Config.ARGB_8888);
            Canvas anotherCanvas = new Canvas(bitmap);
            anotherCanvas.drawBitmap(BitmapService.resizeImage(getContext(),
                    R.drawable.report_arcchart_bg, circleRadius, circleRadius), 0, 0, null);
            final RectF oval = new RectF(0, 0, circleRadius, circleRadius);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // CLEAR erases the background pixels inside the wedge, so the coloured image drawn
            // first on the view canvas shows through it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            anotherCanvas.drawArc(oval, -90, sweep, true, paint);

            canvas.drawBitmap(bitmap, 0, 0, null);

            if(sweep < angle){
                // Each step adds SWEEP_INC and is capped at angle; at 75 percent the target is
                // 270, so the frames clear 0, 10, and so on up to 270 degrees.
                sweep =(sweep+SWEEP_INC)>angle? angle : (sweep+SWEEP_INC);
                invalidate();
            }
        }else{
            // Static mode draws the image once and never calls invalidate.
            Bitmap bitmap = Bitmap.createBitmap(circleRadius, circleRadius,
                    Bitmap.Config.ARGB_8888);
            Canvas chartCanvas = new Canvas(bitmap);
            chartCanvas.drawBitmap(BitmapService.resizeImage(getContext(),
                    color, circleRadius, circleRadius),0, 0, null);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is measured as a circleRadius square whatever the parent's specs are.
        setMeasuredDimension(Math.round(circleRadius), Math.round(circleRadius));
    }

    private float percentToAngle(float percent) {
        // Maps 0 to 100 percent onto 0 to 360 degrees, so 75 gives 270; the callers cast the
        // result to int.
        return percent / 100f * 360f;
    }
}
