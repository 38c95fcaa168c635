// Stand-in for MPAndroidChart 2.x Easing: the easing options of chart animations.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
