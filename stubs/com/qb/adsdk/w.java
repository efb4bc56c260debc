// Stand-in for the ad SDK (not served by any registry): the splash loader. Shows no ads.
package com.qb.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdSplashResponse;

/** Splash loading. */
public class w {

    /** Loads a splash for slotId; the listener gets an empty response later on the main thread. */
    public static void a(Activity activity, String slotId, int timeoutMs,
            final AdLoadListener<AdSplashResponse> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoaded(new AdSplashResponse()));
    }
}
