/*
 * Runs an animated network speed-up on a dial and then opens the shared result screen. It extends
 * BaseActivity by supplying the layout and overriding startScan, which stores the run time in
 * preferences and starts the dial with a stored value that defaults to 30. Each progress callback
 * updates a percent text and a speed text, and once progress reaches 1 it posts an ET_Clean event
 * and starts ResultActivity. Coming back to this screen closes it.
 */
package com.melnetec.superclean.activity.netspeed;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;

import com.common.android.library_common.util.PreferenceStore;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.BaseActivity;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.customview.NetSpeedDialPlateView;
import com.melnetec.superclean.utils.Analytics;
import com.melnetec.superclean.utils.DeviceStatsUtils;

import org.greenrobot.eventbus.EventBus;

public class NetSpeedScanActivity extends BaseActivity {

    @BindView(R.id.nsdpv_plate)
    NetSpeedDialPlateView nsdpvPlate;
    @BindView(R.id.tv_net_percent)
    TextView tvNetPercent;
    @BindView(R.id.tv_net_speed)
    TextView tvNetSpeed;

    @Override
    protected int getLayoutId() {
        return R.layout.act_net_speed_scan;
    }

    @Override
    protected void startScan() {
        Analytics.onEvent("network_speed_up_during");
        PreferenceStore prefs = new PreferenceStore(this);
        // Stores the current time under clean_time_net_speed before the animation runs.
        prefs.put("clean_time_net_speed", System.currentTimeMillis());

        // An int preference widened to float; with nothing stored, the dial uses 30.
        float savedSpeed = prefs.getInt("save_net_speed_up", 30);
        nsdpvPlate.startProgress(0, 100, savedSpeed, new NetSpeedDialPlateView.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                //百分比
                String netPercent = String.valueOf(savedSpeed * progress);
                // Keeps the digits before the decimal point without rounding: 30 × 0.55 is about
                // 16.5, shown as "16%".
                String percents = netPercent.substring(0, netPercent.indexOf("."));
                if (tvNetPercent != null) {
                    tvNetPercent.setText(percents + "%");
                }

                // Adds progress to the base speed and formats it to one decimal, so a base of 20
                // at progress 0.5 shows 20.5.
                String speedText = String.format("%.1f", DeviceStatsUtils.getBaseSpeed() + progress);
                if (tvNetSpeed != null) {
                    tvNetSpeed.setText("现在网速" + speedText + "Mbps");
                    // Completion is only detected inside this branch, while tvNetSpeed is
                    // non-null.
                    if (progress >= 1) {
                        EventBus.getDefault().post(new ET_Clean(606));


                        Intent gotoResult = new Intent(NetSpeedScanActivity.this, ResultActivity.class);
                        gotoResult.putExtra(ResultActivity.EXTRA_RESULT_ACT, 114);
                        gotoResult.putExtra(ResultActivity.EXTRA_NEED_INTEREST, true);
                        startActivity(gotoResult);
                    }

                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to a stopped scan, such as returning from the result screen, closes it
        // instead of showing a finished dial.
        finish();
    }
}
