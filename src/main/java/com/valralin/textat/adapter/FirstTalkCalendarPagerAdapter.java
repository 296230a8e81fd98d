/*
 * Builds one 42-cell calendar grid per month from a key-sorted map of days and serves each as a
 * ViewPager page backed by FirstTalkCalendarGridAdapter. The constructor runs setCaledarDateList,
 * which walks the entries in key order. For each entry it creates the month with makeNewMonth,
 * adding months with no entries to fill gaps, then sets the entry's DayType on its day cell. Page
 * order, labels and SEND/RECV counts are all read back from monthMap's sorted keys.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.FirstTalkCalenderData;
import com.valralin.textat.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirstTalkCalendarPagerAdapter extends PagerAdapter {

    protected OnActionBtnClickListener actionClickListener;

    public interface OnActionBtnClickListener {
        public void onActionClickListener(boolean isAction);
    }

    public void setOnActionClickListener(OnActionBtnClickListener clickListener) {
        this.actionClickListener = clickListener;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final int deviceWidth;
    private final int deviceHeight;

    /**
     * Maps a month label to its 42 cells; labels sort as strings, and a page's position indexes
     * that order, so page 0 is the smallest label.
     */
    private TreeMap<String, List<FirstTalkCalenderData>> monthMap;

    public FirstTalkCalendarPagerAdapter (Context context, TreeMap<String, String> firstTalkList) {
        this.context = context;
        Activity activity = (Activity) context;
        inflater = activity.getLayoutInflater();
        deviceWidth = ((TextAt) activity.getApplication()).getWidthPixels();
        deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();

        setCaledarDateList(firstTalkList);
    }

    /**
     * Expects each key's first six characters to be what DateUtil.getMonthKor6 turns into a label,
     * and each value to be a DayType constant name.
     */
    private void setCaledarDateList(TreeMap<String, String> firstTalkList) {
        // Any exception, such as an unmatched name in DayType.valueOf, ends the build silently,
        // leaving monthMap with the months made so far.
        try {
            monthMap = new TreeMap<>();
            int tempDateListSize = 0;
            String key1;
            Calendar prevCal = null;
            Iterator<Map.Entry<String, String>> it = firstTalkList.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> reviewData = it.next();

                key1 = DateUtil.getMonthKor6(reviewData.getKey().substring(0, 6));
                String dayType = reviewData.getValue();
                Calendar cntCal = DateUtil.getCalendar(reviewData.getKey());

                // Until isNextMonth(prevCal, cntCal) holds, appends the month after prevCal and
                // advances prevCal to it. From December (MONTH 11), the next month wraps to index
                // 0 of the following year and is labelled "01".
                while (null != prevCal && !DateUtil.isNextMonth(prevCal, cntCal)) {
                    int addMonth = prevCal.get(GregorianCalendar.MONTH) + 1 < 12 ? prevCal.get(GregorianCalendar.MONTH) + 1 : 0;
                    int addYear = addMonth == 0 ? prevCal.get(GregorianCalendar.YEAR) + 1 : prevCal.get(GregorianCalendar.YEAR);

                    prevCal = new GregorianCalendar();

                    prevCal.set(addYear, addMonth, 1);
                    tempDateListSize = makeNewMonth(prevCal,
                            addYear + ". " + String.format("%02d", (addMonth + 1)));
                }

                // tempDateListSize keeps the offset of the last month built, so later entries in
                // the same month reuse it.
                if (!monthMap.containsKey(key1)) {
                    tempDateListSize = makeNewMonth(cntCal, key1);
                    prevCal = cntCal;
                }

                // Day d sits at index d plus the offset: with three leading cells the offset is 2,
                // so day 1 lands at index 3, right after the fillers.
                monthMap.get(key1).get(cntCal.get(GregorianCalendar.DATE) + tempDateListSize).setDayType(FirstTalkCalenderData.DayType.valueOf(dayType));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a six-week grid for the calendar's month, stores it under monthKor and returns the
     * index just before day 1, which is -1 when the month starts on Sunday.
     */
    private int makeNewMonth(Calendar calendar, String monthKor) throws Exception {
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        Calendar firstDayCal = Calendar.getInstance();
        firstDayCal.set(year, month, 1);

        // DAY_OF_WEEK counts from Sunday = 1, so a month starting on Wednesday (4) gets three
        // leading cells from the previous month.
        int i = firstDayCal.get(Calendar.DAY_OF_WEEK);
        GregorianCalendar beforeMonthCal = new GregorianCalendar();
        // For January, month - 1 is -1, which the lenient Calendar resolves to December of the
        // previous year.
        beforeMonthCal.set(year, (month - 1), 1);
        int beforeMonthActualLastDate = beforeMonthCal.getActualMaximum(GregorianCalendar.DATE);
        int beforSunday = beforeMonthActualLastDate + 2;

        List<FirstTalkCalenderData> dateList = new ArrayList<>();

        // 이전월 부분
        while (i > 1) {
            // beforSunday - i counts up to the previous month's last day: with 30 days and i = 4,
            // 3, 2, the cells read 28, 29, 30.
            dateList.add(new FirstTalkCalenderData((beforSunday - i), FirstTalkCalenderData.DayType.DISABLE));
            i--;
        }

        int zeroDateList = dateList.size()-1;

        // 이번월 부분
        int i2;
        int nowDate = Integer.parseInt(DateUtil.getDateStr());
        int actualLastDate = calendar.getActualMaximum(GregorianCalendar.DATE) + 1;
        String date2;

        for (int ii = 1; ii < actualLastDate; ii++) {
            // Packs the cell's date as year*10000 + month*100 + day, e.g. day 5 of month 3 gives
            // year*10000 + 305; days later than nowDate are added as DISABLE.
            i2 = year * 10000 + (month+1) * 100 + ii;

            if (nowDate < i2) {
                dateList.add(new FirstTalkCalenderData(ii, FirstTalkCalenderData.DayType.DISABLE));
            } else {
                date2 = String.valueOf(ii);
                FirstTalkCalenderData data = new FirstTalkCalenderData(Integer.valueOf(date2));
                dateList.add(data);
            }
        }

        // 다음월 부분
        int i3 = 42 - (dateList.size() - 1);
        i = 1;

        // i3 is 43 - size, so 42 - size trailing cells are added: 3 leading cells plus 30 days
        // gives size 33, i3 = 10, and days 1 to 9 fill the grid to 42.
        while (i < i3) {
            dateList.add(new FirstTalkCalenderData(i, FirstTalkCalenderData.DayType.DISABLE));
            i++;
        }

        monthMap.put(monthKor, dateList);

        return zeroDateList;
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        View fragmentView = inflater.inflate(R.layout.row_report_calendar_pager, pager, false);
        LinearLayout weekTextLayout = (LinearLayout) fragmentView.findViewById(R.id.row_report_calendar_week_layout);
        weekTextLayout.setPadding((int) (deviceWidth * 0.018), 0, (int) (deviceWidth * 0.018), 0);
        LayoutParamsService.resizeHeight(weekTextLayout, (int) (deviceHeight * 0.035));
        GridView gridView = (GridView) fragmentView.findViewById(R.id.row_report_calendar_gridview);
        gridView.setPadding((int) (deviceWidth * 0.018), 0, (int) (deviceWidth * 0.018), 0);
        LayoutParamsService.resizeHeight(gridView, (int) (deviceHeight * 0.333));

        String key = (String) monthMap.keySet().toArray()[position];
        gridView.setAdapter(new FirstTalkCalendarGridAdapter(context, R.layout.row_report_calendar_base, monthMap.get(key)));

        pager.addView(fragmentView);

        // The page view itself is the key object, which isViewFromObject matches by identity and
        // destroyItem removes.
        return fragmentView;
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object view) {
        pager.removeView((View) view);
    }

    @Override
    public int getCount() {
        return monthMap.size();
    }

    public String getCalendarMonth(int page) {
        return (String) monthMap.keySet().toArray()[page];
    }

    public int[] getFirstTalkOfMonth(int page) {
        // Index 0 counts SEND cells and index 1 counts RECV cells, across all 42 cells of the
        // page's month.
        int[] ftInMonthCount = {0, 0};
        List<FirstTalkCalenderData> calendarDates = monthMap.get(getCalendarMonth(page));

        for (FirstTalkCalenderData calendarDateInfo : calendarDates)
            if (calendarDateInfo.getDayType() == FirstTalkCalenderData.DayType.SEND)
                ++ftInMonthCount[0];
            else if (calendarDateInfo.getDayType() == FirstTalkCalenderData.DayType.RECV)
                ++ftInMonthCount[1];

        return ftInMonthCount;
    }

    @Override
    public boolean isViewFromObject(View pager, Object view) {
        return pager == view;
    }
}
