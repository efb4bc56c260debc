/*
 * Feeds WifiStateReceiver intents straight through onReceive and records each listener callback as
 * a string in calls. Enabled and disabled Wi-Fi states, a connected network and scan results each
 * reach their own callback. A batch of transitional states, missing extras and a connectivity
 * action yields only one call in all. An authentication error shows a toast while an activity is
 * in the foreground and none after it is stopped.
 */
package com.melnetec.superclean.service;

import static android.net.wifi.WifiManager.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Never registered with the system; every test calls onReceive directly.
     */
    private final WifiStateReceiver receiver = new WifiStateReceiver();

    @Before
    public void setUp() {
        receiver.setListener(new WifiStateReceiver.WifiStateListener() {
            public void onWifiStateChanged(boolean enabled) {
                calls.add("wifi " + enabled);
            }

            public void onNetworkConnectionChanged(boolean connected) {
                calls.add("net " + connected);
            }

            public void onScanResultsChanged() {
                calls.add("scan");
            }
        });
    }

    private void send(Intent intent) {
        receiver.onReceive(app, intent);
    }

    private void wifi(int state) {
        send(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, state));
    }

    private void network(NetworkInfo.State state) {
        send(new Intent(NETWORK_STATE_CHANGED_ACTION)
                .putExtra(EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, 1, 0, true, state)));
    }

    private void authError() {
        send(new Intent(SUPPLICANT_STATE_CHANGED_ACTION).putExtra(EXTRA_SUPPLICANT_ERROR, ERROR_AUTHENTICATING));
    }

    @Test
    public void broadcastsReachTheirCallbacks() {
        wifi(WIFI_STATE_ENABLED);
        wifi(WIFI_STATE_DISABLED);
        network(NetworkInfo.State.CONNECTED);
        send(new Intent(SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(List.of("wifi true", "wifi false", "net true", "scan"), calls);
    }

    @Test
    public void otherStatesAndMissingExtras() {
        wifi(WIFI_STATE_ENABLING);
        send(new Intent(WIFI_STATE_CHANGED_ACTION));
        send(new Intent(NETWORK_STATE_CHANGED_ACTION));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        network(NetworkInfo.State.CONNECTING);
        // The five intents above together produce a single "net false" and nothing else.
        assertEquals(List.of("net false"), calls);
    }

    @Test
    public void authenticationErrorToastsOnlyInForeground() {
        // A set-up, resumed activity puts the app in the foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        authError();
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        send(new Intent(SUPPLICANT_STATE_CHANGED_ACTION)); // no error code
        screen.stop(); // to the background
        authError();
        // Still one toast: neither the intent without an error code nor the error sent in the
        // background showed one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
