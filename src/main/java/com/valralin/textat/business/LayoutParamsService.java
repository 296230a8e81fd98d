/*
 * Static helpers that change a view's size, margins and RelativeLayout rules by building new
 * layout params from the view's current ones and setting them back on the view. Size and margin
 * changes go through a MarginLayoutParams copy, which getLayoutParams turns into the params class
 * of the parent named by ParentType; the rule variants always produce RelativeLayout params. Each
 * public method reads view.getLayoutParams(), so the view must already have params.
 */
package com.valralin.textat.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LayoutParamsService {

    public static void resizeWidth(View view, int width) {
        resize(view, width, 0);
    }

    public static void resizeHeight(View view, int height) {
        resize(view, 0, height);
    }

    /**
     * A width or height of 0 means "keep the current value", so this cannot set a size of 0;
     * negative values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through. Setting the
     * edited params back makes the view lay out again.
     */
    public static void resize(View view, int width, int height) {

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(width != 0)
            lp.width = width;
        if(height != 0)
            lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void resizeWidthWithMargin(View view, ParentType parentType, int width, int left, int top, int right, int bottom) {
        resizeWithMargin(view, parentType, width, 0, left, top, right, bottom);
    }

    public static void resizeHeightWithMargin(View view, ParentType parentType, int height, int left, int top, int right, int bottom) {
        resizeWithMargin(view, parentType, 0, height, left, top, right, bottom);
    }

    /**
     * Unlike resizeWithMargin, the height is applied even when it is 0, the width is kept from the
     * current params, and the result is always RelativeLayout params with one rule and its anchor
     * value.
     */
    public static void resizeHeightWithMarginAndRule(View view, int rule, int val, int height, int left, int top, int right, int bottom) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        newMargin.height = height;
        newMargin.setMargins(left, top, right, bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newMargin);

        lp.addRule(rule, val);
        view.setLayoutParams(lp);
    }

    /**
     * As in resize, a 0 width or height keeps the current value. The margins always replace the
     * old ones before the copy is converted to the parent's params type.
     */
    public static void resizeWithMargin(View view, ParentType parentType, int width, int height, int left, int top, int right, int bottom) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        if(width != 0)
            newMargin.width = width;
        if(height != 0)
            newMargin.height = height;
        newMargin.setMargins(left, top, right, bottom);

        ViewGroup.LayoutParams lp = getLayoutParams(parentType, newMargin);

        view.setLayoutParams(lp);
    }

    /**
     * params is read as pairs of rule verb and anchor; for example (ALIGN_PARENT_TOP, TRUE, BELOW,
     * id) adds two rules. Width and height are set as given, including 0.
     */
    public static void resizeWithMarginAndRule(View view, int width, int height, int left, int top, int right, int bottom, int... params) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        newMargin.width = width;
        newMargin.height = height;
        newMargin.setMargins(left, top, right, bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newMargin);

        // The loop has no bound of its own and ends when params[i] or params[i+1] is out of range.
        // An odd trailing value is dropped, and an empty params adds no rule.
        for (int i = 0; ; i = i + 2) {
            try {
                lp.addRule(params[i], params[i+1]);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        view.setLayoutParams(lp);
    }

    public static void setMargin(View view, ParentType parentType, int left, int top, int right, int bottom) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        newMargin.setMargins(left, top, right, bottom);
        ViewGroup.LayoutParams lp = getLayoutParams(parentType, newMargin);
        view.setLayoutParams(lp);
    }

    /**
     * Adds a rule with no anchor, for verbs such as CENTER_IN_PARENT; width and height are kept
     * from the current params.
     */
    public static void setMarginRule(View view, int rule, int left, int top, int right, int bottom) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        newMargin.setMargins(left, top, right, bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newMargin);
        lp.addRule(rule);
        view.setLayoutParams(lp);
    }

    public static void setMarginRule(View view, int rule, int val, int left, int top, int right, int bottom) {

        setMarginRules(view, left, top, right, bottom, rule, val);
    }

    public static void setMarginRules(View view, int left, int top, int right, int bottom, int... params) {

        ViewGroup.MarginLayoutParams newMargin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        newMargin.setMargins(left, top, right, bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newMargin);

        // Ends at the first incomplete pair, like the loop in resizeWithMarginAndRule.
        for (int i = 0; ; i = i + 2) {
            try {
                lp.addRule(params[i], params[i+1]);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        view.setLayoutParams(lp);
    }

    /**
     * SCROLLVIEW and FRAMELAYOUT both give FrameLayout params. AbsListView and plain ViewGroup
     * params have no margin fields, so for LISTVIEW and VIEWGROUP only the width and height carry
     * over.
     */
    private static ViewGroup.LayoutParams getLayoutParams(ParentType parentType, ViewGroup.MarginLayoutParams margin) {

        ViewGroup.LayoutParams lp = null;
        if (parentType == ParentType.LINEARLAYOUT)
            lp = new LinearLayout.LayoutParams(margin);
        else if (parentType == ParentType.RELATIVELAYOUT)
            lp = new RelativeLayout.LayoutParams(margin);
        else if (parentType == ParentType.VIEWGROUP)
            lp = new ViewGroup.LayoutParams(margin);
        else if (parentType == ParentType.SCROLLVIEW)
            lp = new FrameLayout.LayoutParams(margin);
        else if (parentType == ParentType.LISTVIEW)
            lp = new AbsListView.LayoutParams(margin);
        else if (parentType == ParentType.FRAMELAYOUT)
            lp = new FrameLayout.LayoutParams(margin);
        else if (parentType == ParentType.CONSTRAINTLAYOUT)
            lp = new ConstraintLayout.LayoutParams(margin);
        return lp;
    }

    public enum ParentType {
        LINEARLAYOUT,
        RELATIVELAYOUT,
        VIEWGROUP,
        SCROLLVIEW,
        LISTVIEW,
        FRAMELAYOUT,
        CONSTRAINTLAYOUT
    }
}
