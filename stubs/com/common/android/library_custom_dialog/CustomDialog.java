// Stand-in for the maker's custom dialog library (not served by any registry): a content dialog.
package com.common.android.library_custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Shows a content view in an untitled dialog on a white, round-cornered background. */
public class CustomDialog {

    private final Dialog dialog;
    private final GradientDrawable background = new GradientDrawable();
    private final float density;

    public CustomDialog(Context context, View content) {
        density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        background.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(background);
    }

    public void setCancelableOnBack(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /** Corner radius in dp. */
    public CustomDialog setCornerRadius(float radiusDp) {
        background.setCornerRadius(radiusDp * density);
        return this;
    }

    /** Shown across the screen's width, as the dialog layouts' match_parent asks. */
    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
