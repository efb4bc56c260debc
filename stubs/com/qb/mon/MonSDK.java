// Stand-in for the monitoring SDK (not served by any registry): logs what it is told.
package com.qb.mon;

import android.util.Log;

/** Usage facts for the monitoring SDK; logged only. */
public class MonSDK {

    private static final String TAG = "MonSDK";

    public static void setAppUsingReason(String reason) {
        Log.d(TAG, "using reason " + reason);
    }

    public static void setUserCreateTime(String time) {
        Log.d(TAG, "user create time " + time);
    }
}
