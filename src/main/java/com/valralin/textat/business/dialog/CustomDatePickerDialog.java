/*
 * Date picker dialog that pulls the picker back inside a maximum date, and an optional minimum,
 * whenever the user changes the date. Right after it is shown, it taps the picker's first
 * touchable view.
 */
package com.valralin.textat.business.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class CustomDatePickerDialog extends DatePickerDialog {

    /**
     * Months are 0-based, as in Calendar and DatePicker.
     */
    private final int maxYear;
    private final int maxMonth;
    private final int maxDay;

    private int minYear;
    private int minMonth;
    private int minDay;

    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, int maxYear, int maxMonth, int maxDay, int minYear, int minMonth, int minDay) {
        super(context, callBack, year, monthOfYear, dayOfMonth);

        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
    }

    /**
     * This constructor leaves the minimum fields at 0, so no lower bound applies.
     */
    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, int maxYear, int maxMonth, int maxDay) {
        super(context, callBack, year, monthOfYear, dayOfMonth);

        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
    }



    @Override
    public void show() {
        super.show();
        // Taps the first touchable view the picker reports; an empty list throws
        // IndexOutOfBoundsException.
        View v = (View) getDatePicker().getTouchables().get(0);
        v.performClick();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);

        Calendar maxDate = Calendar.getInstance();
        maxDate.set(maxYear, maxMonth, maxDay);
        Calendar minDate = null;
        // The lower bound applies only when the min year and day are nonzero (month 0 is January).
        if(minYear != 0 && minDay != 0) {
            minDate = Calendar.getInstance();
            minDate.set(minYear, minMonth, minDay);
        }

        Calendar currentDate = Calendar.getInstance();
        currentDate.set(year, month, day);
        // A date past the maximum snaps the picker back to the maximum.
        if(currentDate.after(maxDate)){
            view.updateDate(maxYear,maxMonth,maxDay);
        }
        // A date before the minimum snaps it to the minimum; only checked when a minimum was
        // given.
        if(minDate != null && currentDate.before(minDate)){
            view.updateDate(minYear,minMonth,minDay);
        }

    }
}
