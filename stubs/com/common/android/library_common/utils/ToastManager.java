// Stand-in for the maker's common library (not served by any registry): the toast style holder.
package com.common.android.library_common.utils;

import android.content.Context;

/** Keeps the app's toast style. */
public class ToastManager {

    private static ToastManager instance;
    private ToastStyle style;

    public static synchronized ToastManager getInstance(Context context) {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void setStyle(ToastStyle style) {
        this.style = style;
    }
}
