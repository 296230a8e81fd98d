package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * A ListView whose overscroll glow is suppressed twice: the glow drawables are made transparent,
 * and onOverScrolled is ignored.
 */
public class CustomListView extends ListView {
    View.OnTouchListener touchListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        removeOverscrollEffect(this);
    }

    /***
     * 리플렉션으로 AbsListView의 top, bottom EdgeEffect 드로어블을 투명하게 바꾼다.
     */
    private void removeOverscrollEffect(ListView mListView) {
        // getClass() is CustomListView, so two superclass steps reach AbsListView, where the glow
        // fields are declared. Any exception is swallowed. If the top glow succeeds and the bottom
        // one fails, only the top stays transparent.
        try {
            /***
             * Overscroll Effect가 들어가 있는 위치...
             *
             * Global Layout --- AbsListView --- AdapterView --- View
             */
            Class<?> clazz = mListView.getClass().getSuperclass().getSuperclass();

            /***
             * 해당 필드 값이 Contain 되어 있는 top, bottom 이라고 생각하면 된다.
             */
            Field field1 = clazz.getDeclaredField("mEdgeGlowTop");
            field1.setAccessible(true);
            Object edgeGlowTop = field1.get(mListView);
            Class<?> cls = edgeGlowTop.getClass();

            /***
             * EdgeEffect로 명명되어 잇는 mEdge Field 값
             */
            Field field3 = cls.getDeclaredField("mEdge");
            field3.setAccessible(true);
            // Each glow object holds two drawables, mEdge and mGlow. Both are replaced for the top
            // glow and the bottom glow.
            field3.set(edgeGlowTop, getResources().getDrawable(android.R.color.transparent));

            /***
             * EdgeEffect로 명명되어 있는 mGlow Field 값
             */
            Field field4 = cls.getDeclaredField("mGlow");
            field4.setAccessible(true);
            field4.set(edgeGlowTop, getResources().getDrawable(android.R.color.transparent));
            /***
             * Finally, 필드 값 적용 시킨다.
             */
            field1.set(mListView, edgeGlowTop);

            /***
             * 이제 bottom에 관한 설정을 해주면 된다.
             */
            Field field2 = clazz.getDeclaredField("mEdgeGlowBottom");
            field2.setAccessible(true);
            Object edgeBottomGlow = field2.get(mListView);
            Class<?> cls2 = edgeBottomGlow.getClass();

            Field field5 = cls2.getDeclaredField("mEdge");
            field5.setAccessible(true);
            field5.set(edgeBottomGlow, getResources().getDrawable(android.R.color.transparent));
            /***
             * EdgeEffect로 명명되어 있는 mGlow Field 값
             */
            Field field6 = cls2.getDeclaredField("mGlow");
            field6.setAccessible(true);
            field6.set(edgeBottomGlow, getResources().getDrawable(android.R.color.transparent));
            field2.set(mListView, edgeBottomGlow);
        } catch (Exception e) {
            /***
             * Do nothing, 나중에 안드로이드 구조가 바뀌었을 경우 크래쉬가 발생하지 않게 하기 위해...
             */
        }
    }

    /**
     * Skipping super leaves out the base overscroll handling entirely.
     */
    @Override
    protected void onOverScrolled( int scrollX, int scrollY, boolean clampedX, boolean clampedY ) {
        // Just do nothing.
    }
}
