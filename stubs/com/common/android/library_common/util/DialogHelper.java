// Stand-in for the maker's common library (not served by any registry): the dialog factory.
package com.common.android.library_common.util;

import android.content.Context;
import android.view.View;

import com.common.android.library_custom_dialog.CustomDialog;

/** Builds dialogs around a content view. */
public class DialogHelper {

    private final Context context;

    private DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper with(Context context) {
        return new DialogHelper(context);
    }

    /**
     * A dialog showing content. The other arguments keep the library's call shape; the callers
     * pass null for all of them and they are not used.
     */
    public CustomDialog createDialog(Object unused1, Object unused2, Object unused3,
            Object unused4, Object unused5, View content, Object unused7, Object unused8) {
        return new CustomDialog(context, content);
    }
}
