/*
 * Turns system wifi broadcasts into calls on a single WifiStateListener, which CleanService sets
 * right after registering the receiver. Each incoming intent is checked against every handled
 * action separately, and listener calls are skipped while no listener is set. An authentication
 * failure shows a toast whether or not a listener exists, but only while the app is in the
 * foreground.
 */
package com.melnetec.superclean.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.common.android.library_common.util.ToastUtils;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.utils.WifiUtils;

public class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Replaced by each setListener call, and null until the first one.
     */
    private WifiStateListener listener;

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The default WIFI_STATE_DISABLING makes a missing extra ignored. Only the final
            // ENABLED and DISABLED states are forwarded; ENABLING, DISABLING and UNKNOWN are
            // dropped.
            final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
            if (listener != null) {
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    if (listener != null) listener.onWifiStateChanged(false);
                } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                    if (listener != null) listener.onWifiStateChanged(true);
                }
            }
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The returned instance is not kept; only the call itself happens here.
            WifiUtils.WifiRepository.getInstance(context);
            // Only the CONNECTED state reports true. CONNECTING, DISCONNECTED and every other
            // state report false.
            final Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelable != null) {
                final NetworkInfo networkInfo = (NetworkInfo) parcelable;
                final NetworkInfo.State state = networkInfo.getState();
                if (listener != null) {
                    listener.onNetworkConnectionChanged(state == NetworkInfo.State.CONNECTED);
                }
            }
        }

        // Both new scan results and signal-strength changes map to the same callback.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) || WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            if (listener != null) {
                listener.onScanResultsChanged();
            }
        }

        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing error extra reads as -1, so only an explicit authentication error reaches
            // the toast.
            int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                if (AppConfig.getInstance().isForeground()) {
                    ToastUtils.show(context, "连接失败");
                }
            }
        }
    }

    /**
     * Callbacks run on whatever thread delivers the broadcast, which is the main thread for a
     * receiver registered without a handler.
     */
    public interface WifiStateListener {

        /**
         * wifi开关改变
         */
        void onWifiStateChanged(boolean enabled);

        /**
         * wifi网络连接改变
         */
        void onNetworkConnectionChanged(boolean connected);

        /**
         * scan result发生变化
         */
        void onScanResultsChanged();
    }
}
