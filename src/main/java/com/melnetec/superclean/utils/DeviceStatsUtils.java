package com.melnetec.superclean.utils;

import com.melnetec.superclean.bean.home.BN_AppInfo;

import java.util.List;
import java.util.Random;

/**
 * Figures shown on the home and speed-up screens.
 */
public class DeviceStatsUtils {
    /** The speed, in Mbps, that the speed-up animation counts up from. */
    private static final float BASE_SPEED = 5.0f;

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

    public static float getBaseSpeed() {
        return BASE_SPEED;
    }
}
