/*
 * Reads the screen width in pixels from the context's current display metrics.
 */
package com.fenrebex.shengxian.utils;

import android.content.Context;

/** 屏幕工具 */
public class BaseTools {

    /** 屏幕宽度（像素） */
    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
