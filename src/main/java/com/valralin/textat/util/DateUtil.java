/*
 * Static helpers that convert between epoch milliseconds and compact digit strings such as
 * yyyyMMdd (8 chars) and yyyyMMddHHmmss (14 chars), and build Korean display text. Most methods
 * parse with getMillsFromDateStr and then format with getTimeFromMills, so both steps use the
 * default time zone. Parse failures do not throw there; they yield -1 milliseconds, which is then
 * formatted like any other instant. The substring-based helpers assume fixed-width input and throw
 * StringIndexOutOfBoundsException when it is shorter.
 */
package com.valralin.textat.util;

import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
    private final static DateUtil _instance = new DateUtil();
    /**
     * Thirty days in milliseconds. The L suffix makes the product long: 2,592,000,000 exceeds
     * Integer.MAX_VALUE and would wrap as an int.
     */
    public static final long MONTH_MILLS = 30L * 24 * 60 * 60 * 1000;

    public static Object getInstance() {
        return _instance;
    }

    public static String getTimeFromMills(String format, Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(d);
    }

    public static String getTimeFromMills(String format, long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = new Date(mills);
        return sdf.format(d);
    }

    public static long getMillsFromTime14(String yyyyMMddHHmmss) {
        return getMillsFromDateStr("yyyyMMddHHmmss", yyyyMMddHHmmss);
    }

    /**
     * Returns -1 instead of throwing when inDate does not match format. Each call creates a new
     * SimpleDateFormat, because that class keeps mutable parse state.
     */
    public static long getMillsFromDateStr(String format, String inDate) {
        SimpleDateFormat sdfIn = new SimpleDateFormat(format);
        Date d;
        long mills = -1;
        try {
            d = sdfIn.parse(inDate);
            mills = d.getTime();
        } catch (ParseException e) {
        }
        return mills;
    }

    public static String getTime14() {
        return getTimeFromMills("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    public static String getDateStr() {
        return getTimeFromMills("yyyyMMdd", System.currentTimeMillis());
    }

    public static String getYearStr() {
        return getTimeFromMills("yyyy", System.currentTimeMillis());
    }

    public static String getMonthStr() {
        return getTimeFromMills("MM", System.currentTimeMillis());
    }

    /**
     * Works on digit positions only, without parsing: yyyyMMddHHmm... becomes "yyyy.MM.dd HH:mm",
     * and any seconds are dropped.
     */
    public static String getDateTimeStrFromTime14(String s) {
        return s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8) + " " + s.substring(8, 10) + ":" + s.substring(10, 12);
    }

    public static String getDateStrFromTime14(String s) {
        return s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8);
    }

    /**
     * Despite the 8-digit input, only month and day are kept, as "MM.dd".
     */
    public static String getDateStrFromTime8(String s) {
        return s.substring(4, 6) + "." + s.substring(6, 8);
    }

    /**
     * Expects separators at indexes 4, 7, 10, 13 and 16, as in "yyyy-MM-dd HH:mm:ss", and
     * concatenates the digit runs into a 14-digit string.
     */
    public static String getTime14FromDateTime(String s) {
        return s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10) + s.substring(11, 13) + s.substring(14, 16) + s.substring(17, 19);
    }

    public static String getTime8FromDateTime(String s) {
        return s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10);
    }

    public static String decDate(String s) {
        long mills = getMillsFromDateStr("yyyyMMdd", s);
        // Subtracting a flat 24 hours of milliseconds moves back one calendar day, then the result
        // is reformatted to yyyyMMdd.
        mills -= 24 * 60 * 60 * 1000;
        return getTimeFromMills("yyyyMMdd", mills);
    }

    public static String incDate(String s) {
        long mills = getMillsFromDateStr("yyyyMMdd", s);
        mills += 24 * 60 * 60 * 1000;
        return getTimeFromMills("yyyyMMdd", mills);
    }

    public static String getTimeKor6(String s) {
        long mills = getMillsFromDateStr("yyyyMMdd", s);
        return getTimeFromMills("MM월 dd일", mills);
    }

    public static String getDatePickerToKor8(DatePicker datePicker) {
        if (datePicker == null)
            return getDateStr();
        else {
            int date = datePicker.getDayOfMonth();
            // DatePicker months are zero-based, so 0 becomes "01" after padding.
            int month = datePicker.getMonth() + 1;
            String mm = String.format(Locale.getDefault(), "%02d", month);
            String dd = String.format(Locale.getDefault(), "%02d", date);
            String timeStr = datePicker.getYear() + mm + dd;

            return getTimeKor8(timeStr);

        }
    }

    public static String getTimeKor8(String s) {
        long mills = getMillsFromDateStr("yyyyMMdd", s);
        return getTimeFromMills("yyyy년 MM월 dd일", mills);
    }

    /**
     * Inverse of getTimeKor8: parses the Korean year/month/day form back into yyyyMMdd.
     */
    public static String getTimeFromKor(String s) {
        long mills = getMillsFromDateStr("yyyy년 MM월 dd일", s);
        return getTimeFromMills("yyyyMMdd", mills);
    }


    public static String getTimeKor12(String s) {

        // The hour is read from index 8, so s must be at least 12 digits (yyyyMMddHHmm...).
        int hour = Integer.parseInt(s.substring(8, 10));

        if (hour < 12)
            return getTimeFromMills("yyyy년 MM월 dd일 오전 HH:mm", getMillsFromDateStr("yyyyMMddHHmm", s.substring(0, 12)));
        else {
            // Afternoon hours are shifted down by 12 before formatting, e.g. 14:05 becomes "오후
            // 02:05" and 12:30 becomes "오후 00:30".
            String hourStr = String.format("%02d", hour - 12);
            return getTimeFromMills("yyyy년 MM월 dd일 오후 HH:mm", getMillsFromDateStr("yyyyMMddHHmm", s.substring(0, 8) + hourStr + s.substring(10, 12)));
        }
    }

    public static String getMonthKor6(String s) {
        long mills = getMillsFromDateStr("yyyyMM", s);
        return getTimeFromMills("yyyy. MM", mills);
    }

    public static String getYearFromStr(String s) {
        long mills = getMillsFromDateStr("yyyyMM", s);
        return getTimeFromMills("yyyy", mills);
    }

    public static String getMonthFromStr(String s) {
        long mills = getMillsFromDateStr("yyyyMM", s);
        return getTimeFromMills("MM", mills);
    }

    /**
     * Only the first 8 characters are parsed. Unlike the other helpers, a ParseException
     * propagates to the caller.
     */
    public static Calendar getCalendar(String s) throws Exception {
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd");
        Date d = sdfIn.parse(s.substring(0, 8));
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        return cal;
    }

    /**
     * s must hold epoch milliseconds as a decimal string; otherwise Long.parseLong throws
     * NumberFormatException.
     */
    public static String getTime12(String s) {
        long mills = Long.parseLong(s);
        return getTimeFromMills("yyyy-MM-dd HH:mm", mills);
    }

    public static String getTime17() {
        return getTimeFromMills("yyyyMMddHHmmssSSS", System.currentTimeMillis());
    }

    public static String decDate(String s, int delta) {
        long mills = getMillsFromDateStr("yyyyMMdd", s);
        // The cast to long keeps large deltas from overflowing int arithmetic; a negative delta
        // moves the date forward.
        mills -= (long) delta * 24 * 60 * 60 * 1000;
        return getTimeFromMills("yyyyMMdd", mills);
    }

    public static String getOnlyDateStrFromTime14(String s) {
        if (s == null || s.equals(""))
            return "";
        return s.substring(0, 8);
    }

    public static String getFirstDayOfTheWeek(String s) {
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        d.setTime(getMillsFromDateStr("yyyyMMdd", s));
        c.setTime(d);

        // Treats Monday as the first day of the week. DAY_OF_WEEK runs from SUNDAY=1 to
        // SATURDAY=7, so Monday gives 0 and Sunday gives -1, which wraps to 6 so Sunday steps back
        // six days to Monday.
        int w = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (w == -1) w += 7;
        return decDate(s, w);
    }

    public static String getHourStrFromTime14(String s) {
        long mills = getMillsFromTime14(s);
        return getTimeFromMills("HH", mills);
    }

    public static String getMonthDateStr(String s) {
        return s.substring(4, 6) + "/" + s.substring(6, 8);
    }

    /**
     * Returns null unless s is exactly 14 characters long.
     */
    public static String getFirstDayOfTheMonth(String s) {
        if (s.length() != 14)
            return null;
        return s.substring(0, 6) + "01";
    }

    /**
     * Times before 05:00 count as the previous day, e.g. hour 03 on day D yields D-1.
     */
    public static String getProperDate(String s) {
        String date = s.substring(0, 8);
        int hour = Integer.parseInt(s.substring(8, 10));

        if (hour < 5)
            return decDate(date);
        else
            return date;
    }

    /**
     * Borrows whole years while the month is below 1. For example, month 02 with delta 3 gives -1,
     * which becomes 11 of the previous year. The result is zero-padded yyyyMM.
     */
    public static String decMonth(String s, int delta) {
        int y = Integer.parseInt(s.substring(0, 4));
        int m = Integer.parseInt(s.substring(4, 6));

        m -= delta;
        while (m < 1) {
            m += 12;
            --y;
        }

        return "" + y + String.format(Locale.US, "%02d", m);
    }

    public static int getWeek(String date) {
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        d.setTime(getMillsFromDateStr("yyyyMMdd", date));
        c.setTime(d);
        return c.get(Calendar.DAY_OF_WEEK);
    }


    public static int getMonthStringToInt(String months) {
        int monthNumber = -1;
        try {
            // Parses English month abbreviations such as "Mar" and returns the zero-based
            // Calendar.MONTH, so "Mar" gives 2. Unparseable input gives -1.
            Date date = new SimpleDateFormat("MMM", Locale.US).parse(months);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            monthNumber = cal.get(Calendar.MONTH);

        } catch (ParseException pe) {
        }
        return monthNumber;
    }

    public static boolean isNextMonth(Calendar curCalendar, Calendar nextCalendar) {

        // A month gap over 1 within the same year fails early. Across a year boundary, December to
        // January gives -11 + 12 = 1, which passes.
        int minusMonth = nextCalendar.get(Calendar.MONTH) - curCalendar.get(Calendar.MONTH);
        if (minusMonth > 1) return false;

        return (nextCalendar.get(Calendar.YEAR) - curCalendar.get(Calendar.YEAR)) * 12 + minusMonth <= 1;
    }

    public static long getDateDiff(String startDate, String endDate) {
        long startMills = getMillsFromDateStr("yyyyMMdd", startDate);
        long endMills = getMillsFromDateStr("yyyyMMdd", endDate);

        long diffMills = endMills - startMills;
        // Integer division drops partial days from the difference between two local midnights.
        return diffMills / (24 * 60 * 60 * 1000);
    }

    public static long getTimeDiff(String startDate, String endDate) {
        long startMills = getMillsFromDateStr("yyyyMMddHHmmss", startDate);
        long endMills = getMillsFromDateStr("yyyyMMddHHmmss", endDate);

        long diffMills = endMills - startMills;
        return diffMills;
    }

    /**
     * Builds relative-age text from the first 14 characters of s compared with now. The minutes,
     * hours and days branches cascade by threshold; for example, 45 days gives 45/30 = 1 followed
     * by "달 전".
     */
    public static String getTimeDiffCurrent(String s) {
        long timeDiff = DateUtil.getTimeDiff(s.substring(0, 14), DateUtil.getTime14());

        if (timeDiff < 1 * 60 * 1000)
            return "방금 전";
        else if (timeDiff < 60 * 60 * 1000)
            return (timeDiff / (60 * 1000)) + "분 전";
        else if (timeDiff < 24 * 60 * 60 * 1000)
            return (timeDiff / (60 * 60 * 1000)) + "시간 전";
        else {
            long dateDiff = DateUtil.getDateDiff(s.substring(0, 8), DateUtil.getDateStr());
            if (dateDiff < 1)
                return "1일 전";
            else if (dateDiff < 7)
                return (dateDiff) + "일 전";
            else if (dateDiff < 30)
                return (dateDiff / 7) + "주 전";
            else if (dateDiff < 365)
                return (dateDiff / 30) + "달 전";
            else if (dateDiff < 365 * 100)
                return (dateDiff / 365) + "년 전";
            else if (dateDiff < 365 * 1000)
                return (dateDiff / 36500) + "세기 전";
            else
                return DateUtil.getTimeKor12(s);

        }
    }


    /**
     * Seconds are shown only while the minute count is 9 or less and the remainder is nonzero. For
     * example, 125 gives "2분 5초", 45 gives "45초", 120 gives "2분" and 600 gives "10분".
     */
    public static String getSecondsToShortMinutesForKor(int seconds) {
        int m = seconds / 60;
        if (m <= 9) {
            int s = seconds % 60;
            if (s != 0) {
                if (m > 0) {
                    return (m + "분 " + s + "초");
                } else {
                    return (seconds + "초");
                }
            }
        }
        return (m + "분");
    }

    /**
     * Maps Calendar.SUNDAY through SATURDAY to one-character Korean weekday names. Any other value
     * returns null.
     */
    public static String getWeekStr(int week) {
        String result = null;
        switch (week) {
            case Calendar.SUNDAY:
                // 일요일
                result = "일";
                break;
            case Calendar.MONDAY:
                // 월요일
                result = "월";
                break;
            case Calendar.TUESDAY:
                // 화요일
                result = "화";
                break;
            case Calendar.WEDNESDAY:
                // 수요일
                result = "수";
                break;
            case Calendar.THURSDAY:
                // 목요일
                result = "목";
                break;
            case Calendar.FRIDAY:
                // 금요일
                result = "금";
                break;
            case Calendar.SATURDAY:
                // 토요일
                result = "토";
                break;
        }
        return result;
    }


}
