package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A GridView as tall as all its items, for use inside a ScrollView (same as NoScrollGridView). */
public class CustomeGridView extends NoScrollGridView {

    public CustomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
