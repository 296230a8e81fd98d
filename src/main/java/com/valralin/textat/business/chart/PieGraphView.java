/*
 * Draws an animated pie chart from a list of PieChartData, each item giving a slice's sweep angle,
 * its color and the number printed on it. The view measures itself as a circleRadius square.
 * onDraw repaints the finished slices clockwise from the top, grows the next slice by a fixed step
 * and calls invalidate, so each frame schedules the next one until index passes the last item.
 * Slices wider than 36 degrees get a label bitmap built by drawPieChartPercent. Only the
 * two-argument constructor sets up the data, paints and sizes that onDraw relies on.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.customview.CustomTypeface;
import com.valralin.textat.model.PieChartData;

import java.util.List;

public class PieGraphView extends View {

    private static final String LOG = "DRAW_PIECHART";
    /**
     * Degrees added to the growing slice on each frame.
     */
    private static final float SWEEP_INC = 20;
    private float circleRadius;
    private float strokeWidth;
    private Paint arcPaint;
    private Paint seperatePaint;
    private Paint textPaint;
    private Paint textPercentPaint;
    private Paint legendPaint;
    /**
     * index counts the slices already drawn in full; sweep is the current angle of the slice being
     * animated at index.
     */
    private int index;
    private int sweep;

    private List<PieChartData> dataList;

    private TextAt textApplication;

    public PieGraphView(Context context) {
        super(context);
    }

    public PieGraphView(Context context, List<PieChartData> dataList) {
        super(context);
        this.dataList = dataList;
        index = 0;

        textApplication = (TextAt) ((Activity) getContext()).getApplication();
        // Arguments go height first, matching setChartSize's parameter order. The sizes come from
        // the TextAt application, so the context must be an Activity whose application is TextAt.
        setChartSize(textApplication.getHeightPixels(), textApplication.getWidthPixels());

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A white stroked outline is drawn over each slice to separate neighbours; its width is
        // proportional to the screen width.
        seperatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        seperatePaint.setStrokeWidth(strokeWidth);
        seperatePaint.setColor(Color.WHITE);
        seperatePaint.setStyle(Paint.Style.STROKE);

        Typeface boldTypeface = CustomTypeface.get(context, "fonts/NotoSansKR-Bold-Hestia.otf");
        legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setTypeface(boldTypeface);

        textPercentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPercentPaint.setTypeface(boldTypeface);
        textPercentPaint.setColor(Color.WHITE);

        Typeface blackTypeface = CustomTypeface.get(context, "fonts/NotoSansKR-Black-Hestia.otf");
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(blackTypeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The oval in onDraw spans 0 to circleRadius on both axes, so circleRadius is the full pie
        // width, and the view is measured to exactly that square whatever the parent's specs are.
        setMeasuredDimension((int) circleRadius, (int) circleRadius);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A startAngle of -90 puts the first slice at the top; usedAngle tracks the degrees used
        // by finished slices, counted from that top point.
        int startAngle = -90, usedAngle = 0, remainingAngle = 0;
        float radiusCenter = 2.5f;
        final RectF oval = new RectF(0, 0, circleRadius, circleRadius);

        canvas.drawColor(Color.TRANSPARENT);
        arcPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < index; i++) {
            float sweepData = dataList.get(i).getAngleData();
            arcPaint.setColor(dataList.get(i).getColor());

            //마지막 데이터는 남은 부분을 다 채운다.
            if (i == dataList.size() - 1) {
                // The last item fills whatever is left of the circle, so it still closes the pie
                // when fractions are lost to the int truncation of usedAngle or when the list's
                // angles do not sum to 360.
                remainingAngle = 360 - usedAngle;
                canvas.drawArc(oval, startAngle, remainingAngle, true, arcPaint);
                canvas.drawArc(oval, startAngle, remainingAngle, true, seperatePaint);
            } else {
                canvas.drawArc(oval, startAngle, sweepData, true, arcPaint);
                canvas.drawArc(oval, startAngle, sweepData, true, seperatePaint);
            }

            // Middle angle of the slice, measured from the top; it is used to place the label.
            float centerAngle = usedAngle + sweepData / 2;

            // The cast to int drops fractions, so 0 plus 45.5 stores 45.
            usedAngle = usedAngle <= 360 ? (int) (usedAngle + sweepData) : usedAngle;
            // 데이터 %가 10%이하면 퍼센티지 출력하지 않음
            if (sweepData > 36) {
                // draw the data
                double x = (circleRadius/3)
                        * Math.cos(Math.toRadians(centerAngle - 90));
                // Subtracting 90 converts the top-based angle to canvas angles, where 0 points
                // right. The label centre lies circleRadius/3 from the pie centre at
                // (circleRadius/2, circleRadius/2). For circleRadius 300 and a slice from 0 to 90
                // degrees, centerAngle is 45 and the point lands near (220.7, 79.3).
                float y = (float) ((circleRadius/3)
                                * Math.sin(Math.toRadians(centerAngle - 90))
                                + (circleRadius/2));

                Bitmap textBitmap = drawPieChartPercent(dataList.get(i).getData());
                // The bitmap is shifted left by its width divided by radiusCenter (2.5) rather
                // than by half its width, and up by half its height.
                canvas.drawBitmap(textBitmap,
                        (float) (x + (circleRadius/2)) - (textBitmap.getWidth() / radiusCenter),
                        y - (textBitmap.getHeight() / 2), null);
            }
            startAngle += sweepData;
        }

        // Animation step: the slice at index is drawn at the current sweep, which grows by
        // SWEEP_INC each frame; once sweep reaches the slice's angle, index advances and sweep
        // resets. For a 50-degree slice the frames draw 0, 20, 40 and 60 degrees, and after that
        // the loop above draws it in full. invalidate keeps frames coming until index equals the
        // list size, and an empty list draws nothing.
        if (index < dataList.size()) {
            float sweepData = dataList.get(index).getAngleData();
            arcPaint.setColor(dataList.get(index).getColor());

            float remainingSweep = sweep;

            canvas.drawArc(oval, startAngle, remainingSweep, true, arcPaint);
            canvas.drawArc(oval, startAngle, sweep, true, seperatePaint);

            if (sweep < sweepData) {
                sweep += SWEEP_INC;
            } else {
                index++;
                sweep = 0;
            }
            invalidate();
        }
    }

    /*
     * 퍼센트를 그린다.
     */
    private Bitmap drawPieChartPercent(int count){
        Canvas textCanvas;
        Bitmap textBitmap;
        Rect numberBound = new Rect();
        Rect percentBound = new Rect();

        float percentSize = 7.0f;
        float textSize = 15.0f;

        // textPaint is switched to left alignment here and keeps it, because the centred setting
        // from the constructor is never restored.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ConversionService.spToPixels(getContext(), textSize)
                + textApplication.getTextWeight());
        textPaint.getTextBounds(count+"", 0, (count+"").length(), numberBound);

        textPercentPaint.setTextSize(ConversionService.spToPixels(getContext(), percentSize)
                + textApplication.getTextWeight());
        textPercentPaint.getTextBounds(" %", 0, " %".length(), percentBound);

        // The width covers the number plus the smaller " %" suffix, and the height covers the
        // number's bounds plus the text weight; the bitmap also adds the text weight to the width.
        int textWidth = numberBound.width()+percentBound.width();
        int textHeight = numberBound.height()+textApplication.getTextWeight();

        textBitmap = Bitmap.createBitmap(textWidth+textApplication.getTextWeight(), textHeight,
                Bitmap.Config.ARGB_8888);
        textCanvas = new Canvas(textBitmap);
        // Both parts use the number's height as their baseline, so the smaller % sits on the same
        // line right after the digits.
        textCanvas.drawText(count+"", 0, numberBound.height(), textPaint);
        textCanvas.drawText(" %", numberBound.width(), numberBound.height(),textPercentPaint);

        return textBitmap;
    }

    /*
     * 화면 사이즈에 따른 차트 크기 설정
     */
    private void setChartSize(int deviceHeight,int deviceWidth) {
        // circleRadius is 0.4546875 of the screen width, 491 pixels on a 1080-wide screen, and
        // strokeWidth is 0.00625 of it, 6.75 pixels.
        circleRadius = (float) (deviceWidth*0.4546875);
        strokeWidth = (float) (deviceWidth * 0.00625);

    }
}
