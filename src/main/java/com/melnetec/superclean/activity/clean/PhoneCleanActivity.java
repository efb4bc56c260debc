package com.melnetec.superclean.activity.clean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.ScanActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.melnetec.superclean.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 一键清理页面: a short progress, then the cache folders that the home scan measured are
 * emptied, the clean is recorded and its result shown. Leaving before the end deletes nothing.
 */
public class PhoneCleanActivity extends ScanActivity {

    public static void start(Context context) {
        context.startActivity(newIntent(context, false));
    }

    /**
     * The clean counts the bytes that it deletes, so the junk size found before is not needed.
     */
    public static void start(Context context, long junkSize) {
        start(context);
    }

    /**
     * The notification passes true; the screen does not need the flag.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        return intentFor(context, PhoneCleanActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_phone_clean;
    }

    @Override
    protected int getScanDescRes() {
        return R.string.scan_phone_clean;
    }

    /**
     * Adds the bytes deleted to the cleaned size. The junk size stays as the scan saved it.
     */
    @Override
    protected void onScanFinished() {
        long deleted = 0;
        for (ApplicationInfo info : ConfigUtils.getThirdPartyApps(this)) {
            for (File dir : ConfigUtils.getCacheDirs(this, info.packageName)) {
                deleted += deleteContents(dir);
            }
        }

        CleanDataUtils.saveJunkCleanTime(this);
        CleanDataUtils.addCleanedSize(this, deleted);
        EventBus.getDefault().post(new ET_Clean(604));
        startActivity(ResultActivity.newIntent(this, 122, true));
    }

    /**
     * Deletes everything inside dir (null when there is no external storage) and returns the
     * bytes of the files deleted.
     */
    private static long deleteContents(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += deleteContents(file);
                    file.delete();
                } else {
                    long length = file.length();
                    if (file.delete()) {
                        size += length;
                    }
                }
            }
        }
        return size;
    }
}
