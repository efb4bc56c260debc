package com.melnetec.superclean.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetec.superclean.customview.ShadowLayout;

/**
 * Ad slots. The ad stand-in serves no ads, so nothing is shown and containers stay empty.
 */
public class AdUtils {

    public static void showAd(Activity activity, String slotId, ViewGroup container) {
    }

    public static void showAd(Activity activity, String slotId, boolean flag) {
    }

    /**
     * Hides the banner's frame, since no banner fills it.
     */
    public static void showBannerAd(Activity activity, String slotId, ViewGroup container, ShadowLayout frame) {
        frame.setVisibility(View.GONE);
    }

    public static void showInterstitialAd(Activity activity, String slotId) {
    }

    public static void loadAd(Activity activity, String slotId) {
    }
}
