// Stand-in for MPAndroidChart 2.x ViewPortHandler: only the type named by ValueFormatter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
