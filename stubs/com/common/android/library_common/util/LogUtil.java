// Stand-in for the maker's common library (not served by any registry): the debug logger.
package com.common.android.library_common.util;

import android.util.Log;

/** Debug log lines under one tag. */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
