// Stand-in for the ad SDK (not served by any registry): a loaded splash. Shows no ads.
package com.qb.adsdk.callback;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** A loaded splash; showing it puts nothing on screen and reports shown, then dismissed. */
public class AdSplashResponse {

    /** Splash events. */
    public interface SplashInteractionListener {
        void onAdShow();

        void onAdDismiss();

        void onAdShowError(int code, String message);
    }

    public void show(ViewGroup container, final SplashInteractionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onAdShow);
        main.post(listener::onAdDismiss);
    }
}
