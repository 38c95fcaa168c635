/*
 * Compares each new vertical scroll position with the two ends of its single child and calls
 * onScrolledToTop or onScrolledToBottom; with no listener or no child nothing is reported.
 */
package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener when it has been scrolled to the top or to the bottom. */
public class SmartScrollView extends ScrollView {

    private ISmartScrollChangedListener listener;

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        if (t == 0) {
            listener.onScrolledToTop();
        } else if (t + getHeight() >= getChildAt(0).getHeight()) {
            listener.onScrolledToBottom();
        }
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }
}
