// Small replacement for the TastyToast library (not served): shows a plain Toast. length is
// Toast's (1 = long); type (1 success, 2 warning, ...) only chose the toast's style there.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
