// Stand-in for the maker's common library (not served by any registry): the toast helper.
package com.common.android.library_common.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
