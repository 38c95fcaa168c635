package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Holds the scroll view of the two-part goods page, MyScrollView, placed from XML as
 * {@code <view class="com.fenrebex.shengxian.widget.DoubleScrollView$MyScrollView">}.
 */
public class DoubleScrollView {

    public static class MyScrollView extends ScrollView {

        public MyScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
