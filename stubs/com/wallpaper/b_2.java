// Stand-in for the live-wallpaper helper library (not served by any registry).
package com.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/** Live-wallpaper prompt; {@link #d} holds its methods. */
public class b_2 {

    public static final Helper d = new Helper();

    public static class Helper {

        private int requestCode = -1;
        private boolean set;

        /** Opens the system live-wallpaper chooser for result; false if none is there. */
        public boolean a(Activity activity, int requestCode) {
            try {
                activity.startActivityForResult(
                        new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), requestCode);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            this.requestCode = requestCode;
            return true;
        }

        /** True when this result answers the chooser opened by {@link #a(Activity, int)}. */
        public boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
            boolean answer = this.requestCode != -1 && requestCode == this.requestCode;
            if (answer) {
                set = resultCode == Activity.RESULT_OK;
            }
            return answer;
        }

        /** True when the chooser's last answer was RESULT_OK: a wallpaper was set. */
        public boolean b(Context context) {
            return set;
        }
    }
}
