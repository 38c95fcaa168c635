package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrebex.shengxian.R;

/**
 * 侧滑删除的列表行: the row given to setContentView lies over a red "删除" area (R.id.holder) at
 * the right end; sliding the row left reveals it. SilderListView hands the row its touches.
 */
public class SliderView extends FrameLayout {

    private final ViewGroup content;
    private final View holder;
    private final int touchSlop;
    private float downX, downY, startX;
    private boolean sliding;
    private boolean opened;

    public SliderView(Context context) {
        super(context);
        inflate(context, R.layout.widget_slider_view, this);
        content = (ViewGroup) findViewById(R.id.slider_content);
        holder = findViewById(R.id.holder);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /** Closes the row at once. */
    public void shrink() {
        slideTo(0, false);
    }

    /** Takes a touch event of this row; true while the row is slid sideways. */
    boolean onSlide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = content.getTranslationX();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                }
                if (sliding) {
                    slideTo(startX + dx, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Let go past half of the delete area: stays open; else closes.
                    slideTo(content.getTranslationX() < -holder.getWidth() / 2f ? -holder.getWidth() : 0, true);
                    return true;
                }
                break;
        }
        return sliding;
    }

    boolean isOpen() {
        return opened;
    }

    private void slideTo(float x, boolean animate) {
        final float to = Math.max(-holder.getWidth(), Math.min(0, x));
        opened = to < 0;
        content.animate().cancel();
        // Hidden while closed, so a tap on a closed row cannot reach the delete area.
        if (to < 0) {
            holder.setVisibility(VISIBLE);
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (to == 0) {
                    holder.setVisibility(INVISIBLE);
                }
            }
        };
        if (animate) {
            content.animate().translationX(to).setDuration(150).withEndAction(end);
        } else {
            content.setTranslationX(to);
            end.run();
        }
    }
}
