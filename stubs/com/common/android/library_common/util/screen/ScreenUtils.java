// Stand-in for the maker's common library (not served by any registry): screen metrics.
package com.common.android.library_common.util.screen;

import android.content.Context;
import android.content.res.Resources;

/** Display density and status bar height. */
public class ScreenUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Status bar height in px, from the system dimen; 0 if there is none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
