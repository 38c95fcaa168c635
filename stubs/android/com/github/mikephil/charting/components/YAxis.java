// Stand-in for MPAndroidChart 2.x YAxis: a y axis of a line chart (shown or not).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
