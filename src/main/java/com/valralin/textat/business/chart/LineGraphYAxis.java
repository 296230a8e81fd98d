/*
 * Renders the y-axis labels of a line chart into one bitmap whose size comes from the screen
 * dimensions held by the TextAt application. getLineChartYAxis drives everything: it sizes the
 * chart, stores three label values, prepares the shared paint, then gets one small bitmap per
 * value from drawLineChartLegend and stacks them from top to bottom. The paint and textApplication
 * fields are set inside getLineChartYAxis before drawLineChartLegend reads them, so the helper
 * must only run from there.
 */
package com.valralin.textat.business.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.customview.CustomTypeface;

public class LineGraphYAxis {
    private static final String LOG = "DRAW_LINECHART";
    private final Context context;
    private TextAt textApplication;

    /**
     * Set by setChartSize: width and height are the axis bitmap size in pixels, and offset is a
     * bottom margin taken off before the labels are spaced; all three hold whole pixel counts,
     * even though offset is a float.
     */
    private float offset;
    private int width;
    private int height;
    private int[] legendVal;
    private Paint paint;

    public LineGraphYAxis(final Context context){
        this.context = context;
    }

    /**
     * 라인 그래프 Y축 눈금과 숫자 그림
     *
     * @param maxYvalue   최고 값
     * @param minYvalue   최저 값
     * @return  라인 그래프 Y축 눈금과 숫자 이미지
     */
    public Bitmap getLineChartYAxis(final int maxYvalue, final int minYvalue){
        //화면 사이즈
        int deviceHeight = ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
        // The context must be an Activity whose application is TextAt, or these casts throw
        // ClassCastException.
        int deviceWidth = ((TextAt) ((Activity) context).getApplication()).getWidthPixels();

        textApplication = (TextAt) ((Activity) context).getApplication();

        setChartSize(deviceWidth, deviceHeight);

        // Every label is drawn into this bitmap, so it must exist before the loop; its size comes
        // from the setChartSize call just above.
        Bitmap chartBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas chartCanvas = new Canvas(chartBitmap);

        //범례 값 설정
        setLegendValue(maxYvalue, minYvalue);

        //화면 크기에 따른 차트 크기 설정
        setChartSize(deviceWidth, deviceHeight);

        // Set the paint for that graph you want to draw
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface lightTypeface = CustomTypeface.get(context, "fonts/NotoSansKR-Regular-Hestia.otf");
        paint.setTypeface(lightTypeface);
        paint.setTextSize(ConversionService.spToPixels(context, 7.0f)
                + textApplication.getTextWeight());

        //범례 값에 따른 Y축 차트 그리기
        float section = (height - offset) / 2;
        // Labels for the max, middle and min values sit at y = section * i. With a screen height
        // of 1920, height is 568, offset is 76 and section is 246, so the labels start at 0, 246
        // and 492 pixels.
        for (int i = 0; i < 3; i++) {
            chartCanvas.drawBitmap(drawLineChartLegend(legendVal[i]), 0, (section * i), paint);
        }

        return chartBitmap;
    }

    /*
     * 범례 값 설정
     */
    private void setLegendValue(int legendHigh, int legendLow) {
        // Index 0 is the top label and 2 the bottom one; the middle is the integer mean, so 3062
        // and 100 give 1581, and an odd sum drops its fraction.
        legendVal = new int[3];

        legendVal[0] = legendHigh;
        legendVal[1] = (legendHigh+legendLow)/2;
        legendVal[2] = legendLow;
    }

    /*
     * 수치에 따른 숫자 그림
     */
    private Bitmap drawLineChartLegend(final int legend){
        int textBitmapWidth;
        int textBitmapHeight;
        Bitmap textBitmap;
        Canvas textCanvas;

        // Right alignment makes each drawText x coordinate the right edge of the text, so labels
        // of different lengths line up on their right side.
        paint.setColor(0xff717171);
        paint.setTextAlign(Paint.Align.RIGHT);

        // 1000 단위 이상 (3062 -> 3k 62)
        if(legend > 999){
            Rect textHTPBound = new Rect();
            Rect textTPZBound = new Rect();

            // The thousands part and the string "000" are both measured, so the bitmap is as wide
            // as the wider of the two rows.
            paint.getTextBounds((legend/1000)+"k", 0, ((legend/1000)+"k").length(), textHTPBound);
            paint.getTextBounds(("000"), 0, ("000").length(), textTPZBound);

            textBitmapWidth = (textHTPBound.width() > textTPZBound.width()) ?
                    textHTPBound.width() : textTPZBound.width();

            // Room for two stacked text rows, plus the application's text weight as extra space.
            textBitmapHeight = textHTPBound.height() + textTPZBound.height() + textApplication.getTextWeight();
            textBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, Bitmap.Config.ARGB_8888);
            textCanvas = new Canvas(textBitmap);

            // Both rows end at x equal to the width of "000". The first baseline is the height of
            // the "3k" row, and the second sits one "000" height below it. The remainder is
            // printed as it is, so 3062 shows 62 and 3005 shows 5, with no leading zeros.
            textCanvas.drawText(((legend/1000)+"k"),
                    textTPZBound.width(), textHTPBound.height(), paint);
            textCanvas.drawText(legend%1000 + "",
                    textTPZBound.width(), textHTPBound.height() + textTPZBound.height(), paint);
        }else{
            Rect textTPZBound = new Rect();

            // Values of 999 or less, including zero and negatives, use a single row sized to
            // "000".
            paint.getTextBounds(("000"), 0, ("000").length(), textTPZBound);

            textBitmapWidth = textTPZBound.width();
            textBitmapHeight = textTPZBound.height() + textApplication.getTextWeight();

            textBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight,
                    Bitmap.Config.ARGB_8888);
            textCanvas = new Canvas(textBitmap);

            textCanvas.drawText(legend + "",
                    textTPZBound.width(), textTPZBound.height(), paint);

        }
        return textBitmap;
    }

    /*
     * 차트 크기 설정
     */
    private void setChartSize(int deviceWidth, int deviceHeight) {
        //y축 눈금들 사이 공간
        width = (int) (deviceWidth * 0.073875);
        height = (int) (deviceHeight * 0.296);
        offset = (int) (deviceHeight * 0.04);
    }
}
