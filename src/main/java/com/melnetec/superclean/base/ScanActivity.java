package com.melnetec.superclean.base;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetec.superclean.R;

/**
 * A scan screen: a short progress, then the job is recorded, its result shown and the screen
 * closed.
 */
public abstract class ScanActivity extends TitledActivity {

    private ValueAnimator animator;

    protected abstract int getScanDescRes();

    /**
     * Records the job and opens its result.
     */
    protected abstract void onScanFinished();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tvDesc = findViewById(R.id.tv_scan_desc);
        tvDesc.setText(getScanDescRes());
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
                onScanFinished();
                finish();
            }
        });
        animator.start();
    }

    /**
     * Leaving before the end cancels the scan, so nothing is recorded.
     */
    @Override
    protected void onDestroy() {
        animator.cancel();
        super.onDestroy();
    }
}
