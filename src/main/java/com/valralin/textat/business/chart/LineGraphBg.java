/*
 * Draws the background bitmap for a line chart: a pale band for the plotting area and three
 * horizontal guide lines. Its width uses the same per-gap interval and -1 margin as LineGraph,
 * with at least three gaps. Its height uses the same 0.2960 share of screen height.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valralin.textat.TextAt;

public class LineGraphBg {
    private static final String LOG = "DRAW_LINECHART";

    private int width,height;

    private float offset;
    private float offsetTop;
    private float offsetBottom;

    private int chartPart;
    private int dataCount;

    private final Context context;

    //----------------------------------------------------------------------------------------------
    public LineGraphBg(Context context){
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------
    public Bitmap getLineChartBg(int date,int part){
        chartPart = part;

        // date is a label count, so dataCount is the gap count; setChartSize raises anything below
        // 4 to 3.
        dataCount = date - 1;

        TextAt textAt = (TextAt)((Activity)context).getApplication();
        // x holds the height and y the width, so setChartSize(y,x) receives width then height as
        // it expects.
        int x = textAt.getHeightPixels();
        int y = textAt.getWidthPixels();

        setChartSize(y,x);

        Bitmap bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.FILL);

        Rect lowerRect = new Rect(); //init your Rect
        dashPaint.setColor(0xFFFBFBFB); //set the whatever color you need

        // Rect.set takes left, top, right and bottom, so the band's bottom edge is at
        // height-(offsetTop+offsetBottom).
        lowerRect.set(0, (int)offsetTop,width,(int)(height-(offsetTop+offsetBottom)));
        canvas.drawRect(lowerRect, dashPaint);

        // Lines sit at offsetTop plus 0, 1 and 2 times half of height-offset, which splits the
        // area into two equal rows.
        float dashHeight = (height-offset)/2;

        for(int m=0;m<3;m++){
            dashPaint.setColor(0xFFEEEEEE);
            dashPaint.setStrokeWidth(4);

            canvas.drawLine(0, dashHeight*m+offsetTop, width, dashHeight*m+offsetTop, dashPaint);
        }

        return bitmap;
    }

    //----------------------------------------------------------------------------------------------
    private void setChartSize(int width, int height){
        int dayInterval = (int) (width*0.1646);
        int xBaseMargin =(int) (width*0.15);

        if(dataCount<4){
            dataCount=3;
        }

        if(chartPart==-1){
            this.width = dayInterval*dataCount+xBaseMargin;
        }else {
            // Parts other than -1 add 0.165 of the screen width instead of the 0.15 margin.
            this.width = dayInterval*dataCount+(int) (width*0.165);
        }

        this.height = (int) (height*0.2960);
        offset = (int)(height*0.04);
        offsetTop = (float)(height*0.0113);
        offsetBottom = (int)(height*0.01913);
    }
}
