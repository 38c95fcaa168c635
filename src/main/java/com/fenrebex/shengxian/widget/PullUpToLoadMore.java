package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Two-page goods layout (pull up for the second page); GoodsDetailActivity only declares a field of it. */
public class PullUpToLoadMore extends LinearLayout {

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
