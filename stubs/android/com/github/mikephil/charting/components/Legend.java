// Stand-in for MPAndroidChart 2.x Legend: keeps the legend settings.
package com.github.mikephil.charting.components;

/**
 * Only stored here; MPAndroidChart draws its legend from these.
 */
public class Legend extends ComponentBase {
    public enum LegendPosition { RIGHT_OF_CHART }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace, yEntrySpace;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
