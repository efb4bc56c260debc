package net.common.util;

import android.app.Activity;

/**
 * Checks on an activity's lifecycle state.
 */
public final class ActivityChecks {

    private ActivityChecks() {
    }

    public static class State {
        /**
         * True while the activity is neither finishing nor destroyed.
         */
        public static boolean isAlive(Activity activity) {
            return !activity.isFinishing() && !activity.isDestroyed();
        }
    }
}
