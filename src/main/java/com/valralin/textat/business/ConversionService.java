package com.valralin.textat.business;

import android.content.Context;

import com.valralin.textat.util.DateUtil;

/**
 * Static unit and format conversions. Sizes use the context's display metrics: sp by the scaled
 * density (font scale included), dp by the density.
 */
public class ConversionService {

    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pixelsToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float spToPixels(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * yyyyMMdd... to "yyyy. MM". Only the first six digits are read.
     */
    public static String convertYearMonth(String time14) {
        return DateUtil.getMonthKor6(time14.substring(0, 6));
    }
}
