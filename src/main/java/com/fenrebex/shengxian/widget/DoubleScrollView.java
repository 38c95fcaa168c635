package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll views of the two-part goods page. MyScrollView is placed from XML as
 * {@code <view class="com.fenrebex.shengxian.widget.DoubleScrollView$MyScrollView">}.
 */
public class DoubleScrollView extends ScrollView {

    public DoubleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class MyScrollView extends ScrollView {

        public MyScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
