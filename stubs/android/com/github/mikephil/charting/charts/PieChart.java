// Stand-in for MPAndroidChart 2.x PieChart: keeps its PieData and pie settings (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Pie settings are only stored; hole, centre text and percentages are never drawn and touch never
 * rotates it, unlike MPAndroidChart's PieChart.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHole, holeTransparent, drawCenterText, rotationEnabled;
    private String centerText;
    private int centerTextColor, holeColor;
    private float holeRadius, transparentCircleRadius, rotationAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean b) { usePercentValues = b; }
    public void setCenterText(String text) { centerText = text; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setDrawHoleEnabled(boolean b) { drawHole = b; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setHoleColorTransparent(boolean b) { holeTransparent = b; }
    public void setHoleRadius(float r) { holeRadius = r; }
    public void setTransparentCircleRadius(float r) { transparentCircleRadius = r; }
    public void setDrawCenterText(boolean b) { drawCenterText = b; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean b) { rotationEnabled = b; }
}
