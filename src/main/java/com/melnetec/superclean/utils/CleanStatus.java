package com.melnetec.superclean.utils;

import android.content.Context;

/**
 * Whether each job is due: a job is due again once more than 121 s passed since it was last done.
 */
public class CleanStatus {
    private static final long INTERVAL = 121 * 1000L;

    private static boolean due(long lastTime) {
        return System.currentTimeMillis() - lastTime > INTERVAL;
    }

    public static boolean needBoost(Context context) {
        return due(CleanDataUtils.getBoostTime(context));
    }

    public static boolean needCleanJunk(Context context) {
        return due(CleanDataUtils.getJunkCleanTime(context));
    }

    public static boolean needSaveBattery(Context context) {
        return due(CleanDataUtils.getBatterySaveTime(context));
    }

    public static boolean needCooling(Context context) {
        return due(CleanDataUtils.getCoolingTime(context));
    }
}
