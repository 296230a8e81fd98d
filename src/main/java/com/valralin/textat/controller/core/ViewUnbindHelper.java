/*
 * Detaches listeners, drawables, tags and other references from a view and, when it is a
 * container, from every descendant, then removes all children from each container. Both public
 * unbindReferences methods take either an activity with a view id or a view directly, clear the
 * root, and walk a ViewGroup depth-first. Exceptions never reach the caller: most setters have
 * their own catch, and anything thrown outside those lands in the public method's catch, which
 * silently ends the walk.
 */
package com.valralin.textat.controller.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valralin.textat.customview.CustomTextView;

public class ViewUnbindHelper {

    /**
     * If the id is not found, findViewById returns null and the call does nothing.
     */
    public static void unbindReferences(Activity activity, int viewID) {
        try {
            View view = activity.findViewById(viewID);
            if (view != null) {
                unbindViewReferences(view);
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view);
                }
            }

        } catch (Exception e) {
            //IGNORE
        }
    }

    public static void unbindReferences(View view) {
        try {
            if(view==null) return;

            unbindViewReferences(view);

            if (view instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) view);
            }

        } catch (Exception e) {
            //IGNORE
        }
    }

    /**
     * Children are cleared recursively before removeAllViews, because once detached they can no
     * longer be reached through getChildAt.
     */
    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        int nrOfChildren = viewGroup.getChildCount();

        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup)
                unbindViewGroupReferences((ViewGroup) view);
        }
        try {
            viewGroup.removeAllViews();
        } catch (Exception e) {
            //IGNORE
        }
    }

    /**
     * Each setter has its own try, so one failure does not skip the rest; the ImageView, WebView
     * and CustomTextView branch has none, so an exception there goes to the public caller's catch.
     */
    private static void unbindViewReferences(View view) {

        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setOnFocusChangeListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setOnKeyListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setOnLongClickListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setTouchDelegate(null);
        } catch (Exception e) {
            //IGNORE
        }

        // Drawable
        Drawable drawable = view.getBackground();
        try {
            if (drawable != null) {
                // The callback is cleared before the background is replaced, so the drawable no
                // longer points back to this view.
                drawable.setCallback(null);
            }

        } catch (Exception e) {
            //IGNORE
        }

        //ImageView
        if (view instanceof ImageView) {
            ImageView imageView = ((ImageView) view);
            drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof WebView) {
            view.destroyDrawingCache();
            ((WebView) view).destroy();
        } else if (view instanceof CustomTextView) {
            ((CustomTextView) view).setTypeface(null);
        }

        try {
            view.setBackgroundDrawable(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setAnimation(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setContentDescription(null);
        } catch (Exception e) {
            //IGNORE
        }

        try {
            view.setTag(null);
        } catch (Exception e) {
            //IGNORE
        }

    }
}
