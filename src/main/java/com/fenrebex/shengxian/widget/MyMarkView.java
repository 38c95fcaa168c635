package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Marker of the spending line chart: shows the tapped point's amount above it. */
public class MyMarkView extends MarkerView {

    private final TextView tvContent;

    public MyMarkView(Context context) {
        super(context, R.layout.widget_mark_view);
        tvContent = (TextView) findViewById(R.id.tv_mark_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(e.getVal() + "元");
    }

    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
