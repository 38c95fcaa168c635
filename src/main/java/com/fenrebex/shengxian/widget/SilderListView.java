package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose SliderView rows slide left to show their delete area. A sideways move is
 * given to the touched row; touching another row closes the open one.
 */
public class SilderListView extends ListView {

    private SliderView touched;
    private SliderView open;
    private boolean sliding;

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
            touched = row instanceof SliderView ? (SliderView) row : null;
            if (open != null && open != touched) {
                open.shrink();
                open = null;
            }
            sliding = false;
            if (touched != null) {
                touched.onSlide(ev);
            }
        } else if (touched != null && touched.onSlide(ev)) {
            sliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down was already given to the row in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && touched != null && touched.onSlide(ev)) {
            if (!sliding) {
                // The list stops its own press/scroll handling once the row slides.
                sliding = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                open = touched.isOpen() ? touched : null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
