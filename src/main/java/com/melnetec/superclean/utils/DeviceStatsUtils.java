package com.melnetec.superclean.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.common.android.library_common.base.AppContext;
import com.melnetec.superclean.bean.home.BN_AppInfo;

import java.util.List;
import java.util.Random;

/**
 * Figures shown on the home and speed-up screens.
 */
public class DeviceStatsUtils {

    /**
     * Every running app counts as using power.
     */
    public static int getPowerConsumingCount(List<BN_AppInfo> runningApps) {
        return runningApps.size();
    }

    /**
     * A temperature from 25 to 48 °C, used when the battery gives no plausible reading.
     */
    public static int randomTemperature() {
        return 25 + new Random().nextInt(24);
    }

    /**
     * The speed, in Mbps, that the speed-up animation counts up from: the connected Wi-Fi
     * network's link speed, 0 with no Wi-Fi connection.
     */
    public static float getBaseSpeed() {
        if (!NetworkUtils.isWifiConnected()) {
            return 0;
        }
        WifiManager wm = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        return Math.max(0, wm.getConnectionInfo().getLinkSpeed());
    }
}
