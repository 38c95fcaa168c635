/*
 * Formats epoch milliseconds as local date and time text.
 */
package com.fenrebex.auxiliary.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 日期工具 */
public class DateUtils {

    /** 毫秒 -> "yyyy-MM-dd HH:mm" */
    public static String translateDate(Long millis) {
        // Creates a new formatter on every call. A null millis throws NullPointerException when it
        // is unboxed.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
