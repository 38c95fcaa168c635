/*
 * Converts between dp and pixels using the device's display density.
 */
package com.fenrebex.auxiliary.Utils;

import android.content.Context;

/** dp 与 px 换算 */
public class DisplayUtils {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
