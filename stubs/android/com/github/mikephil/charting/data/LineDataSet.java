// Stand-in for MPAndroidChart 2.x LineDataSet: the points and the line's look, kept as given.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private boolean drawCubic, drawFilled, drawCircles;
    private float cubicIntensity, lineWidth, circleSize;
    private int highLightColor, color;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setDrawCubic(boolean b) { drawCubic = b; }
    /**
     * Kept unclamped, whereas MPAndroidChart limits cubic intensity to between 0.05 and 1.
     */
    public void setCubicIntensity(float f) { cubicIntensity = f; }
    public void setDrawFilled(boolean b) { drawFilled = b; }
    public void setDrawCircles(boolean b) { drawCircles = b; }
    public void setLineWidth(float f) { lineWidth = f; }
    public void setCircleSize(float f) { circleSize = f; }
    public void setHighLightColor(int c) { highLightColor = c; }
    public void setColor(int c) { color = c; }
}
