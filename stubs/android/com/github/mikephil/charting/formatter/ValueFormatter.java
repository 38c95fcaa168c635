// Stand-in for MPAndroidChart 2.x ValueFormatter: turns a value into the text drawn on the chart.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
}
