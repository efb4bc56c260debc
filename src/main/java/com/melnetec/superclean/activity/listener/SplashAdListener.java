package com.melnetec.superclean.activity.listener;

import com.qb.adsdk.callback.AdSplashResponse;

/**
 * Splash ad listener with empty bodies, so callers override only what they need.
 */
public class SplashAdListener implements AdSplashResponse.SplashInteractionListener {

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdDismiss() {
    }

    @Override
    public void onAdShowError(int code, String message) {
    }
}
