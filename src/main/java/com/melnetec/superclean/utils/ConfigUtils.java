package com.melnetec.superclean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.home.BN_AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Config lookup, memory figures and the app scans.
 */
public class ConfigUtils {

    /**
     * Progress of scanApps: percent runs up to 1, total is the cache size found so far in bytes.
     */
    public interface ScanProgressListener {
        void onProgress(float percent, long total);
    }

    /**
     * A switch from the server config, for example ("moduleSwitch", "bzmk"); null when absent.
     */
    public static String getConfig(String group, String key) {
        return AppConfig.getInstance().getConfig(group, key);
    }

    /**
     * The installed apps with a running process, other than this app, each with the memory its
     * process uses.
     */
    public static List<BN_AppInfo> getRunningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<BN_AppInfo> apps = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return apps;
        }
        Set<String> seen = new HashSet<>();
        seen.add(context.getPackageName());
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            for (String packageName : process.pkgList) {
                if (!seen.add(packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    long memory = am.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
                    apps.add(new BN_AppInfo(packageName, pm.getApplicationLabel(info).toString(),
                            pm.getApplicationIcon(info), memory));
                } catch (PackageManager.NameNotFoundException e) {
                    // Not an installed package.
                }
            }
        }
        return apps;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    /**
     * Memory in use in bytes: total minus available.
     */
    public static long getUsedMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return info.totalMem - info.availMem;
    }

    /**
     * A byte count as short text, for example "12.5 MB".
     */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Walks the installed third-party apps and adds up their cache sizes, reporting progress after
     * each app. Each returned app carries its own cache size. Run it off the main thread.
     */
    public static List<BN_AppInfo> scanApps(Context context, ScanProgressListener listener) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> thirdParty = getThirdPartyApps(context);
        List<BN_AppInfo> apps = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < thirdParty.size(); i++) {
            ApplicationInfo info = thirdParty.get(i);
            long cache = cacheSize(context, info);
            total += cache;
            apps.add(new BN_AppInfo(info.packageName, pm.getApplicationLabel(info).toString(),
                    pm.getApplicationIcon(info), cache));
            listener.onProgress((i + 1) / (float) thirdParty.size(), total);
        }
        return apps;
    }

    /**
     * The installed third-party apps, whose caches the scan measures and the clean empties.
     */
    public static List<ApplicationInfo> getThirdPartyApps(Context context) {
        List<ApplicationInfo> thirdParty = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                thirdParty.add(info);
            }
        }
        return thirdParty;
    }

    /**
     * The cache folders this app can see for the package: all of its own, and for other packages
     * their external cache folder (their internal one is private to them). An entry is null when
     * there is no external storage.
     */
    public static File[] getCacheDirs(Context context, String packageName) {
        if (packageName.equals(context.getPackageName())) {
            return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
        }
        return new File[]{new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + packageName + "/cache")};
    }

    private static long cacheSize(Context context, ApplicationInfo info) {
        long size = 0;
        for (File dir : getCacheDirs(context, info.packageName)) {
            size += dirSize(dir);
        }
        return size;
    }

    private static long dirSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // listFiles is null for a missing or unreadable folder.
        File[] children = file.listFiles();
        long size = 0;
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }
}
