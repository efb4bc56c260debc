package com.melnetec.superclean.activity.temperature;

import android.content.Context;
import android.content.Intent;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.ScanActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.utils.CleanDataUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机降温扫描页面: a short progress, then the job is recorded and its result shown.
 */
public class TemperatureScanActivity extends ScanActivity {

    /**
     * The notification passes true; the screen does not need the flag.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        return intentFor(context, TemperatureScanActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_cooling;
    }

    @Override
    protected int getScanDescRes() {
        return R.string.scan_cooling;
    }

    @Override
    protected void onScanFinished() {
        CleanDataUtils.saveCoolingTime(this);
        EventBus.getDefault().post(new ET_Clean(601));
        startActivity(ResultActivity.newIntent(this, 113, true));
    }
}
