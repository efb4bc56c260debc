package com.melnetec.superclean.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.common.android.library_common.base.AppContext;

/**
 * Reads the device temperature from the battery.
 */
public class TemperatureSensor {
    private static final TemperatureSensor INSTANCE = new TemperatureSensor();

    private TemperatureSensor() {
    }

    public static TemperatureSensor getInstance() {
        return INSTANCE;
    }

    /**
     * The battery temperature in whole °C, 0 when unknown.
     */
    public int getTemperature() {
        // The battery broadcast is sticky, so registering no receiver returns its last value.
        Intent battery = AppContext.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // The extra is in tenths of a degree.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }
}
