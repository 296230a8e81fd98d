/*
 * Renders one line series as a Bitmap. getLineChart sizes the chart from the screen and the label
 * count, sets up paints, then draws the path, a marker at each present value, and date labels
 * along the bottom. Values of -1 are gaps: they advance x but add no point. The part argument,
 * stored in chartPart, chooses the starting x, the bitmap width and whether the first or last
 * entry is left out. getChart and getXAaxis depend on fields that setChartSize fills within the
 * same call.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.customview.CustomTypeface;
import com.valralin.textat.model.LineChartData;

public class LineGraph {
    private static final String LOG = "DRAW_LINECHART";
    /**
     * Read by setChartSize, getChart and getXAaxis, which treat the values -1, 0, 1 and 2
     * differently.
     */
    private int chartPart;

    private Paint drawPaint;
    private Paint textPaint;

    private int dayInterval;
    private int width,height;
    private int circleStroke;

    private float circleRadius;
    private float offsetTop;
    private float offsetCircleTop;
    private float offsetBottom;
    private float offsetX;
    private float offsetText;

    private final Context context;

    //----------------------------------------------------------------------------------------------
    public LineGraph(Context context){
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------
    public Bitmap getLineChart(LineChartData lineChartData, String[] date,int mMax,int mMin,int part){
        chartPart=part;

        TextAt textAt = (TextAt)((Activity)context).getApplication();
        int screenHeight = textAt.getHeightPixels();
        int screenWidth = textAt.getWidthPixels();

        int lineGraphColor = lineChartData.getColor();

        // countData is the number of gaps between labels, so 7 dates give 6.
        setChartSize(screenWidth,screenHeight,date.length-1);

        // roundedBitmap is reused for every marker, drawn into and then stamped onto the chart
        // each time.
        Bitmap lineChartObject =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(lineChartObject);
        Bitmap roundedBitmap = Bitmap.createBitmap(Math.round(circleRadius * 2), Math.round(circleRadius * 2),Bitmap.Config.ARGB_4444);

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(circleStroke);
        drawPaint.setColor(lineGraphColor);

        Typeface typefaceRegular = CustomTypeface.get(context, "fonts/NotoSansKR-Regular-Hestia.otf");
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typefaceRegular);
        textPaint.setTextSize(ConversionService.spToPixels(context, 7f)+textAt.getTextWeight());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF717171);

        getChart(canvas,roundedBitmap,lineGraphColor,lineChartData,date,mMax,mMin);
        getXAaxis(canvas,date);
        return lineChartObject;
    }

    //----------------------------------------------------------------------------------------------
    private void getChart(Canvas canvas, Bitmap roundedBitmap, int lineGraphColor, LineChartData lineChartData, String[] date, int mMax, int mMin){
        int i,j=0,k;
        float pointX=0,pointY=0;

        if(chartPart==0 || chartPart==-1){
            pointX += offsetX;
        }else {
            // For parts other than 0 and -1, the line starts 0.6 of an interval left of the
            // bitmap, so the first segment is partly clipped.
            pointX += (float)(-1.0 * (dayInterval * 0.6));
        }

        double dayPerSec[] = lineChartData.getData();

        // Values scale linearly so that mMin sits at drawableHeight+offsetTop and mMax at
        // offsetTop. With mMin 0, mMax 100 and a value of 25, y is three quarters of
        // drawableHeight plus offsetTop. Equal mMax and mMin give infinite or NaN positions.
        float drawableHeight = height - (offsetTop + offsetBottom);


        // skip leading missing values (-1) to find the first point
        for(i=0;i<dayPerSec.length;i++) {
            if(dayPerSec[i]!=-1){
                // j becomes the index after the first present value. If every value is -1, j stays
                // 0 and the path is only a moveTo.
                pointY = (drawableHeight -(((float) (dayPerSec[i]-mMin) / (mMax-mMin)) * drawableHeight))+offsetTop;
                j=(i+1);
                break;
            }else {
                pointX=pointX+dayInterval;
            }
        }

        //line
        Path mPath = new Path();
        mPath.reset();
        mPath.moveTo(pointX, pointY);

        // Each segment ends one interval right of the previous step, and gaps advance pointX too,
        // so the line runs straight across -1 values to the next present point.
        for (i=j;i<dayPerSec.length;i++) {
            if(dayPerSec[i] != -1){
                mPath.lineTo(pointX+dayInterval,(drawableHeight -(((float) (dayPerSec[i]-mMin) / (mMax-mMin)) * drawableHeight))+offsetTop);
            }
            pointX=pointX+dayInterval;
        }
        canvas.drawPath(mPath, drawPaint);

        pointX = 0;
        // Markers are placed by their top-left corner, so starting at offsetX/2 puts the circle
        // centre at offsetX/2+circleRadius. That is about 0.0639 of the screen width, close to the
        // line's offsetX start at 0.0613.
        pointX += offsetX/2;

        int maxLoop = dayPerSec.length;

        // Parts 1 and 2 skip index 0, whose point lies left of the bitmap, and part 0 drops the
        // last entry. getXAaxis uses the same rule, so markers and labels line up.
        if(chartPart==1 || chartPart==2){
            k=1;
        }else {
            k=0;
        }

        if(chartPart==0){
            maxLoop --;
        }

        //data
        for ( ; k<maxLoop ; k++) {
            if(dayPerSec[k]!=-1){
                Canvas canvasObject = new Canvas(roundedBitmap);
                canvasObject.drawColor(Color.TRANSPARENT);
                drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                drawPaint.setColor(Color.WHITE);
                // White fill, then a coloured outline, both of radius circleRadius/2 and centred
                // in the 2*circleRadius bitmap.
                canvasObject.drawCircle(circleRadius,circleRadius,circleRadius/2,drawPaint);
                drawPaint.setStyle(Paint.Style.STROKE);
                drawPaint.setColor(lineGraphColor);
                canvasObject.drawCircle(circleRadius,circleRadius,circleRadius/2,drawPaint);
                // Uses the same scaling as the line, but subtracts offsetCircleTop instead of
                // adding offsetTop, because it positions the bitmap's top edge.
                canvas.drawBitmap(roundedBitmap,pointX,(drawableHeight -((((float) (dayPerSec[k]-mMin) / (mMax-mMin)) * drawableHeight))-offsetCircleTop),drawPaint);
            }
            pointX=pointX+dayInterval;
        }

    }

    //----------------------------------------------------------------------------------------------
    private void getXAaxis(Canvas canvas, String[] date){
        int i,k=0;
        int maxLoop = date.length;

        if(chartPart==1 || chartPart==2){
            i=1;
        }else {
            i=0;
        }

        if(chartPart==0){
            maxLoop --;
        }

        for ( ; i<maxLoop ; i++) {
            // Labels are left-aligned from x 0, dayInterval apart, with the baseline offsetText/2
            // above the bottom.
            canvas.drawText(date[i], k, (float)(height)-(offsetText/2), textPaint);

            Rect rect = new Rect();
            if(i!=maxLoop-1){
                textPaint.getTextBounds(date[i+1],0,date[i+1].length(),rect);
            }
            k=k+dayInterval;
        }
    }

    //----------------------------------------------------------------------------------------------
    private void setChartSize(int width, int height,int countData){
        // Default spacing. One or two gaps get wider spacing so short series still fill the width:
        // on a 1080-pixel screen this is 177 normally, 526 for one gap and 272 for two.
        dayInterval = (int) (width*0.1646);

        if(countData==1){
            dayInterval = (int) (width*0.4874);
        }else if(countData==2){
            dayInterval = (int) (width*0.2521);
        }

        int xAixsSize = dayInterval*countData;
        int xBaseMargin =(int) (width*0.15);

        // Part -1 adds a margin of 0.15 of the screen width, part 1 is one interval narrower, and
        // other parts span exactly countData intervals.
        if(chartPart==-1){
            this.width = xAixsSize+xBaseMargin;
        }else if(chartPart==1){
            this.width = dayInterval*(countData-1);
        }else {
            this.width = dayInterval*countData;
        }

        // Height and vertical offsets scale with screen height, while horizontal sizes scale with
        // screen width.
        this.height = (int) (height*0.2960);
        circleStroke =(int) Math.round(height*0.005);
        circleRadius = (float) (width*0.0333);

        offsetTop = (float)(height*0.0123);
        offsetCircleTop = (float)(height*0.0043);
        offsetBottom = (float)(height*0.02913);
        offsetX = (float)(width*0.06125);
        offsetText = (float)(height*0.00848);
    }

}
