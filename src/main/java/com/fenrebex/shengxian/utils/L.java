/*
 * Logs a message at info level under the tag WOLF.
 */
package com.fenrebex.shengxian.utils;

import android.util.Log;

/** 日志 */
public class L {

    public static void l(String msg) {
        Log.i("WOLF", msg);
    }
}
