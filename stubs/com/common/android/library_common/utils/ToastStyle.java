// Stand-in for the maker's common library (not served by any registry): a toast style.
package com.common.android.library_common.utils;

import android.content.Context;

/** Toast colours and icons, as resource ids. */
public class ToastStyle {

    public final int backgroundColor;
    public final int textColor;
    public final int warningIcon;
    public final int infoIcon;
    public final int secondaryColor;
    public final int primaryColor;

    private ToastStyle(Builder b) {
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        warningIcon = b.warningIcon;
        infoIcon = b.infoIcon;
        secondaryColor = b.secondaryColor;
        primaryColor = b.primaryColor;
    }

    public static class Builder {
        private int backgroundColor;
        private int textColor;
        private int warningIcon;
        private int infoIcon;
        private int secondaryColor;
        private int primaryColor;

        public Builder(Context context) {
        }

        public Builder setBackgroundColor(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder setTextColor(int colorRes) {
            textColor = colorRes;
            return this;
        }

        public Builder setWarningIcon(int drawableRes) {
            warningIcon = drawableRes;
            return this;
        }

        public Builder setInfoIcon(int drawableRes) {
            infoIcon = drawableRes;
            return this;
        }

        public Builder setSecondaryColor(int colorRes) {
            secondaryColor = colorRes;
            return this;
        }

        public Builder setPrimaryColor(int colorRes) {
            primaryColor = colorRes;
            return this;
        }

        public ToastStyle build() {
            return new ToastStyle(this);
        }
    }
}
