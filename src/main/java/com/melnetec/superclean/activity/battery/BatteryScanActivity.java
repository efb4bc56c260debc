package com.melnetec.superclean.activity.battery;

import android.content.Context;
import android.content.Intent;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.ScanActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.utils.CleanDataUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 超强省电扫描页面: a short progress, then the job is recorded and its result shown.
 */
public class BatteryScanActivity extends ScanActivity {

    /**
     * The notification passes true; the screen does not need the flag.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        return intentFor(context, BatteryScanActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_battery;
    }

    @Override
    protected int getScanDescRes() {
        return R.string.scan_battery;
    }

    @Override
    protected void onScanFinished() {
        CleanDataUtils.saveBatterySaveTime(this);
        EventBus.getDefault().post(new ET_Clean(600));
        startActivity(ResultActivity.newIntent(this, 112, true));
    }
}
