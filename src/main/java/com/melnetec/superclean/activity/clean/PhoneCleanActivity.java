package com.melnetec.superclean.activity.clean;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.BaseActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.utils.CleanDataUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 一键清理页面: a short progress, then the caches the app can reach are emptied, the clean is
 * recorded and its result shown.
 */
public class PhoneCleanActivity extends BaseActivity {

    /**
     * The junk size found by the home scan, in bytes.
     */
    private static final String EXTRA_JUNK_SIZE = "junk_size";

    private ValueAnimator animator;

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
     * extra it reads the saved junk size. A context that is not an Activity starts a new task.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, PhoneCleanActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_phone_clean);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView tvDesc = findViewById(R.id.tv_scan_desc);
        tvDesc.setText(R.string.scan_phone_clean);
    }

    @Override
    protected void startScan() {
        ProgressBar pbScan = findViewById(R.id.pb_scan);
        TextView tvPercent = findViewById(R.id.tv_scan_percent);
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            int progress = (int) animation.getAnimatedValue();
            pbScan.setProgress(progress);
            tvPercent.setText(progress + "%");
            // 100 comes only with the last frame, which a cancelled scan never reaches.
            if (progress == 100) {
                finishScan();
            }
        });
        animator.start();
    }

    /**
     * The removed junk is the larger of the bytes deleted and the junk size found before, since
     * the app can reach only its own caches.
     */
    private void finishScan() {
        long deleted = deleteContents(getCacheDir()) + deleteContents(getExternalCacheDir());
        long junkSize = getIntent().getLongExtra(EXTRA_JUNK_SIZE, CleanDataUtils.loadCleanData(this));

        CleanDataUtils.saveJunkCleanTime(this);
        CleanDataUtils.addCleanedSize(this, Math.max(deleted, junkSize));
        CleanDataUtils.saveJunkSize(this, 0);
        EventBus.getDefault().post(new ET_Clean(604));
        startActivity(ResultActivity.newIntent(this, 122, true));
        finish();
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

    /**
     * Leaving before the end cancels the clean, so nothing is deleted or recorded.
     */
    @Override
    protected void onDestroy() {
        animator.cancel();
        super.onDestroy();
    }
}
