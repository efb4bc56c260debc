/*
 * Answers connectivity questions from the ConnectivityManager's active network and from the
 * WifiManager; the two no-argument checks use the app-wide context from AppContext, while
 * isConnected uses the caller's.
 */
package com.melnetec.superclean.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.common.android.library_common.base.AppContext;

/**
 * Network state checks.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which both callers treat as not connected.
        return cm.getActiveNetworkInfo();
    }

    /**
     * True when any network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(AppContext.getContext());
        // On mobile data this gives false even when isWifiEnabled is true, since the type must be
        // TYPE_WIFI.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the Wi-Fi switch is on.
     */
    public static boolean isWifiEnabled() {
        WifiManager wm = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }
}
