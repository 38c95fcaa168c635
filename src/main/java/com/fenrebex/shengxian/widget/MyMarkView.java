package com.fenrebex.shengxian.widget;

import android.content.Context;

import com.fenrebex.shengxian.R;
import com.github.mikephil.charting.components.MarkerView;

/** Marker of the spending line chart (layout widget_mark_view). */
public class MyMarkView extends MarkerView {

    public MyMarkView(Context context) {
        super(context, R.layout.widget_mark_view);
    }
}
