/*
 * Keeps each figure under its own key in a PreferenceStore built afresh on every call, so the
 * class holds no state between calls. Each save...Time method stamps System.currentTimeMillis()
 * and the matching getter returns it; CleanStatus compares these stamps with the clock, so a
 * never-stored 0 makes a job due. Sizes, percent and count are overwritten on each save, except
 * the cleaned size, which accumulates.
 */
package com.melnetec.superclean.utils;

import android.content.Context;

import com.common.android.library_common.util.PreferenceStore;

/**
 * The stored clean and boost figures: when each job was last done, and the sizes, percent and
 * count it left behind. Times are in milliseconds since the epoch, 0 when never done.
 */
public class CleanDataUtils {
    private static final String KEY_BOOST_TIME = "clean_time_boost";
    private static final String KEY_BATTERY_TIME = "clean_time_battery";
    private static final String KEY_JUNK_CLEAN_TIME = "clean_time_junk";
    /** The key HomeFragment reads directly. */
    private static final String KEY_COOLING_TIME = "clean_time_temperature";
    private static final String KEY_CLEANED_SIZE = "cleaned_size";
    private static final String KEY_JUNK_SIZE = "junk_size";
    private static final String KEY_BOOST_PERCENT = "boost_percent";
    private static final String KEY_CLEAN_APP_COUNT = "clean_app_count";

    /**
     * Built per call rather than kept in a field, so no Context is held statically.
     */
    private static PreferenceStore store(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * Overwrites any earlier stamp, which makes CleanStatus report the boost as not due for the
     * next 121 s.
     */
    public static void saveBoostTime(Context context) {
        store(context).put(KEY_BOOST_TIME, System.currentTimeMillis());
    }

    public static long getBoostTime(Context context) {
        return store(context).getLong(KEY_BOOST_TIME, 0L);
    }

    public static void saveBatterySaveTime(Context context) {
        store(context).put(KEY_BATTERY_TIME, System.currentTimeMillis());
    }

    public static long getBatterySaveTime(Context context) {
        return store(context).getLong(KEY_BATTERY_TIME, 0L);
    }

    public static void saveJunkCleanTime(Context context) {
        store(context).put(KEY_JUNK_CLEAN_TIME, System.currentTimeMillis());
    }

    public static long getJunkCleanTime(Context context) {
        return store(context).getLong(KEY_JUNK_CLEAN_TIME, 0L);
    }

    public static void saveCoolingTime(Context context) {
        store(context).put(KEY_COOLING_TIME, System.currentTimeMillis());
    }

    public static long getCoolingTime(Context context) {
        return store(context).getLong(KEY_COOLING_TIME, 0L);
    }

    /**
     * Total bytes cleaned so far.
     */
    public static long getCleanedSize(Context context) {
        return store(context).getLong(KEY_CLEANED_SIZE, 0L);
    }

    /**
     * Read then write: with 1,000 stored and size 500, 1,500 is stored. A negative size lowers the
     * total, and nothing bounds it.
     */
    public static void addCleanedSize(Context context, long size) {
        store(context).put(KEY_CLEANED_SIZE, getCleanedSize(context) + size);
    }

    /**
     * Bytes of junk found by the last scan.
     */
    public static void saveJunkSize(Context context, long size) {
        store(context).put(KEY_JUNK_SIZE, size);
    }

    public static long getJunkSize(Context context) {
        return store(context).getLong(KEY_JUNK_SIZE, 0L);
    }

    /**
     * Stored as given, with no range check, so a value outside 0 to 100 is kept as is.
     */
    public static void setBoostPercent(Context context, int percent) {
        store(context).put(KEY_BOOST_PERCENT, percent);
    }

    public static int getBoostPercent(Context context) {
        return store(context).getInt(KEY_BOOST_PERCENT, 0);
    }

    public static void setCleanAppCount(Context context, int count) {
        store(context).put(KEY_CLEAN_APP_COUNT, count);
    }

    public static int getCleanAppCount(Context context) {
        return store(context).getInt(KEY_CLEAN_APP_COUNT, 0);
    }

    /**
     * The junk size to hand to the phone clean screen.
     */
    public static long loadCleanData(Context context) {
        return getJunkSize(context);
    }
}
