// Stand-in for the Baidu Map SDK's common.Logger: writes to android.util.Log.
package com.baidu.mapapi.common;

import android.util.Log;

public class Logger {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
