/*
 * Installs itself as the process-wide handler for uncaught exceptions. It logs each crash with the
 * thread name and then passes it to the handler that was installed before.
 */
package com.fenrebex.auxiliary.Utils;

import android.content.Context;
import android.util.Log;

/** 全局崩溃处理：记录崩溃日志，再交给原来的默认处理器 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would save this handler as its own delegate, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "崩溃：" + thread.getName(), ex);
        // Passing the exception on lets the platform's normal crash handling run. If no earlier
        // handler was saved, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
