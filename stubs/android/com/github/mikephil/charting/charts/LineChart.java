// Stand-in for MPAndroidChart 2.x LineChart: keeps its LineData, axes and line-chart settings (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Grid, border, drag, scale and pinch-zoom settings are only stored; nothing draws or handles
 * touch, unlike MPAndroidChart's LineChart.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground, drawBorders, dragEnabled, scaleEnabled, pinchZoom;
    private int borderColor;
    private float scaleXMin = 1f, scaleYMin = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean b) { drawGridBackground = b; }
    public void setDrawBorders(boolean b) { drawBorders = b; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setDragEnabled(boolean b) { dragEnabled = b; }
    public void setScaleEnabled(boolean b) { scaleEnabled = b; }
    public void setPinchZoom(boolean b) { pinchZoom = b; }

    public void setScaleMinima(float scaleX, float scaleY) {
        scaleXMin = scaleX;
        scaleYMin = scaleY;
    }
}
