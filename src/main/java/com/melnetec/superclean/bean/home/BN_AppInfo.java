package com.melnetec.superclean.bean.home;

import android.graphics.drawable.Drawable;

/**
 * An installed app with its label, icon and a size in bytes (memory in use for a running app,
 * cache found for a scanned one).
 */
public class BN_AppInfo {
    private final String packageName;
    private final String appName;
    private final Drawable icon;
    private final long memorySize;

    public BN_AppInfo(String packageName, String appName, Drawable icon, long memorySize) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.memorySize = memorySize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getMemorySize() {
        return memorySize;
    }
}
