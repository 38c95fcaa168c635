package com.fenrebex.shengxian.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新: holds one scrolling child (from XML) and the header that setRefreshView adds. Pulling
 * the child down while it is at its top pulls the header out; letting go once the whole header
 * shows starts a refresh (onRefresh), which setRefreshing(false) ends (onFinish), and the header
 * goes back after the pause set with setFinishRefreshToPauseDuration. Loading more pages is left
 * to the callers' scroll listeners.
 */
public class PullToRefreshLayout extends FrameLayout {

    private View header;
    private OnRefreshListenerAdapter listener;
    private int pauseDuration;
    private boolean refreshing;
    private boolean dragging;
    /** How far the child is pulled down, in px. */
    private float offset;
    private float downY, lastY;
    private ValueAnimator animator;
    private final int touchSlop;

    private final Runnable retract = new Runnable() {
        @Override
        public void run() {
            animateTo(0);
        }
    };

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Inflates the header, puts it above the child and returns it. */
    public View setRefreshView(int layoutResId) {
        if (header != null) {
            removeView(header);
        }
        header = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(header, 0);
        applyOffset();
        return header;
    }

    public void setOnRefreshListener(OnRefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setFinishRefreshToPauseDuration(int ms) {
        pauseDuration = ms;
    }

    /** false ends a running refresh (the callers pass only false). */
    public void setRefreshing(boolean refresh) {
        if (refresh || !refreshing) {
            return;
        }
        refreshing = false;
        if (listener != null) {
            listener.onFinish();
        }
        postDelayed(retract, pauseDuration);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev.getY())) {
                    // Half of the finger's way, so the pull feels heavy.
                    setOffset(Math.max(0, offset + (ev.getY() - lastY) / 2));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight() && headerHeight() > 0) {
                        refreshing = true;
                        animateTo(headerHeight());
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        animateTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A drag starts on a downward move past the slop while the child is at its top. */
    private boolean startDrag(float y) {
        if (!dragging && !refreshing && header != null && y - downY > touchSlop) {
            View child = content();
            if (child == null || !child.canScrollVertically(-1)) {
                dragging = true;
                lastY = y;
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
        return dragging;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getHeight();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        if (listener != null) {
            float h = headerHeight();
            listener.onDragDistanceChange(offset, h > 0 ? offset / h : 0, h);
        }
    }

    private void applyOffset() {
        if (header == null) {
            return;
        }
        header.setTranslationY(offset - header.getHeight());
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        View child = content();
        if (child != null) {
            child.setTranslationY(offset);
        }
    }

    /**
     * Refresh callbacks: onRefresh when a pull is let go far enough, onDragDistanceChange(distance,
     * percent of the header height, header height) while the header moves (percent 0: fully back),
     * onFinish when setRefreshing(false) ends the refresh.
     */
    public static class OnRefreshListenerAdapter {
        public void onRefresh() {
        }

        public void onDragDistanceChange(float distance, float percent, float offset) {
        }

        public void onFinish() {
        }
    }
}
