// Stand-in for MPAndroidChart 2.x Highlight: a highlighted entry (only the type is used here).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
