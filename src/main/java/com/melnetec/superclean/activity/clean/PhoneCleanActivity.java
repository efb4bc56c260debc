package com.melnetec.superclean.activity.clean;

import android.content.Context;
import android.content.Intent;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.ScanActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.utils.CleanDataUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 一键清理页面: a short progress, then the caches the app can reach are emptied, the clean is
 * recorded and its result shown. Leaving before the end deletes nothing.
 */
public class PhoneCleanActivity extends ScanActivity {

    /**
     * The junk size found by the home scan, in bytes.
     */
    private static final String EXTRA_JUNK_SIZE = "junk_size";

    public static void start(Context context) {
        start(context, CleanDataUtils.loadCleanData(context));
    }

    public static void start(Context context, long junkSize) {
        Intent intent = newIntent(context, false);
        intent.putExtra(EXTRA_JUNK_SIZE, junkSize);
        context.startActivity(intent);
    }

    /**
     * The notification passes true; the screen does not need the flag, and without the size
     * extra it reads the saved junk size.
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
     * The removed junk is the larger of the bytes deleted and the junk size found before, since
     * the app can reach only its own caches.
     */
    @Override
    protected void onScanFinished() {
        long deleted = deleteContents(getCacheDir()) + deleteContents(getExternalCacheDir());
        long junkSize = getIntent().getLongExtra(EXTRA_JUNK_SIZE, CleanDataUtils.loadCleanData(this));

        CleanDataUtils.saveJunkCleanTime(this);
        CleanDataUtils.addCleanedSize(this, Math.max(deleted, junkSize));
        CleanDataUtils.saveJunkSize(this, 0);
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
