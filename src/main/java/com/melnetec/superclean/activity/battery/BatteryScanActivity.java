package com.melnetec.superclean.activity.battery;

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

/**
 * 超强省电扫描页面: a short progress, then the saving is recorded and its result shown.
 */
public class BatteryScanActivity extends BaseActivity {

    private ValueAnimator animator;

    /**
     * The notification passes true; the screen does not need the flag. A context that is not an
     * Activity starts a new task.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, BatteryScanActivity.class);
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
        toolbar.setTitle(R.string.title_battery);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView tvDesc = findViewById(R.id.tv_scan_desc);
        tvDesc.setText(R.string.scan_battery);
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

    private void finishScan() {
        CleanDataUtils.saveBatterySaveTime(this);
        EventBus.getDefault().post(new ET_Clean(600));
        startActivity(ResultActivity.newIntent(this, 112, true));
        finish();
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
