// Stand-in for the Umeng analytics SDK (not in the allowed libraries): logs events only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Analytics calls; logged only. */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in " + userId);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }
}
