/*
 * Shows YourReport groups with ReportDetails children and asks for the next page as scrolling
 * nears the end. initListView must be called first: it sets the page index to 0, installs an empty
 * YourReportListAdapter and registers this view as its own scroll listener. onScroll fires
 * OnAutoLoadScrollListener once, then blocks until addReportList delivers a page and clears the
 * loading flag. The child helpers find a detail row by report type.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.valralin.textat.adapter.YourReportListAdapter;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.ReportDetails;
import com.valralin.textat.model.YourReport;

import java.util.ArrayList;
import java.util.List;

/* Paging Class */
public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Holds -1 until initListView sets it to 0. It is incremented before each load request, so the
     * first request asks for page 1.
     */
    private int pagingIndex = -1;
    protected OnAutoLoadScrollListener onAutoLoadScrollListener;

    private RelativeLayout emptyView;
    /**
     * Allows only one request at a time. It stays true until addReportList runs, so if a page is
     * never delivered, no further requests fire.
     */
    private boolean isLoading;

    private YourReportListAdapter adapter;
    private List <YourReport> yourReports;

    /**
     * Holds the size of the last page delivered, which is passed to the listener as pageSize.
     */
    private int lastPageSize;

    public void setOnAutoLoadScrollListener(OnAutoLoadScrollListener onAutoLoadScrollListener) {
        this.onAutoLoadScrollListener = onAutoLoadScrollListener;
    }

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initListView(Context context, RelativeLayout emptyView) {
        this.isLoading = false;
        this.pagingIndex = 0;
        this.emptyView = emptyView;
        yourReports = new ArrayList<>();
        adapter = new YourReportListAdapter(context, new ArrayList<YourReport>());
        setAdapter(adapter);

        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses exact equality on flat positions, counting group and expanded child rows. For
        // example, with first 10, visible 7 and total 20, 17 == 17 triggers.
        if ((firstVisibleItem + visibleItemCount) == (totalItemCount - 3)) {
            if (!this.isLoading) {
                // The flag is set even when no listener is registered, which blocks later triggers
                // until addReportList is called.
                this.isLoading = true;
                if (this.onAutoLoadScrollListener != null) {
                    this.onAutoLoadScrollListener.onAutoLoadScroll(this, lastPageSize, ++pagingIndex);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    public int getPageIndex() {
        return pagingIndex;
    }

    /**
     * Setting 0 here makes the next addReportList replace the list instead of appending to it.
     */
    public void setPageIndex(int pagingIndex) {
        this.pagingIndex = pagingIndex;
    }

    public interface OnAutoLoadScrollListener {
        void onAutoLoadScroll(CustomExpandableListView view, int pageSize, int pageIndex);
    }

    public void addReportList(List<YourReport> addLetterList) {
        lastPageSize = addLetterList.size();

        // Page 0 clears the existing rows so a reload does not duplicate them.
        if(pagingIndex == 0) {
            adapter.clearList();
        }

        adapter.addList(addLetterList);
        adapter.notifyDataSetChanged();
        isLoading = false;

        if (yourReports.size() == 0) {
            setEmptyView(emptyView);
        }
    }


    public void setChild (int groupPosition, TextAtConst.ReportType reportType, ReportDetails reportDetails) {

        for (int i = 0; i < adapter.getChildrenCount(groupPosition); i++) {
            // Enum ordinals are compared, and only the first matching child is replaced. If no
            // child matches, nothing changes.
            if (getChild(groupPosition, i).getType().ordinal() == reportType.ordinal()) {
                setChild(groupPosition, i, reportDetails);
                return;
            }
        }
    }

    /**
     * The adapter is notified so the changed row is redrawn.
     */
    public void setChild (int groupPosition, int childPosition, ReportDetails reportDetails) {
        adapter.setChild(groupPosition, childPosition, reportDetails);
        adapter.notifyDataSetChanged();
    }

    public YourReport getGroup (int groupPosition) {
        return adapter.getGroup(groupPosition);
    }

    public int getGroupCount () {
        return adapter.getGroupCount();
    }

    /**
     * Returns the first child whose type matches, or null when the group has none.
     */
    public ReportDetails getChild (int groupPosition, TextAtConst.ReportType reportType) {
        for (int i = 0; i < adapter.getChildrenCount(groupPosition); i++) {
            ReportDetails child = getChild(groupPosition, i);
            if (child.getType().ordinal() == reportType.ordinal()) {
                return child;
            }
        }

        return null;
    }

    public ReportDetails getChild (int groupPosition, int childPosition) {
        return adapter.getChild(groupPosition, childPosition);
    }
}
