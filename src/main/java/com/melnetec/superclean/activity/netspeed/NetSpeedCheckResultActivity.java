/*
 * Shows the average download speed passed in by NetSpeedCheckActivity and offers three ways out:
 * test again, a follow-up action, or back. The speed picks both the hint text and what the action
 * button does, and values above 1 count as fast. A ResultFragment is added below it, set up from
 * the result extras this screen was started with. Each exit finishes this screen, so it does not
 * stay on the back stack behind the next one.
 */
package com.melnetec.superclean.activity.netspeed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.superclean.R;
import com.common.android.library_common.util_ui.AC_Base;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.result.ResultFragment;
import com.melnetec.superclean.utils.AdUtils;
import com.melnetec.superclean.utils.Analytics;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 速度测试结果界面
 */
public class NetSpeedCheckResultActivity extends AC_Base implements View.OnClickListener {
    private TextView hintText;
    private TextView actionButton;
    private TextView resultSpeedText;
    private ImageView backButton;
    private TextView resetButton;
    private float speed;
    private boolean completed;
    private RelativeLayout rootLayout;
    private boolean fromScan;

    private void addResultFragment() {
        String sourceTitle = "";
        // Both extras fall back to 0 and false when absent, as when the speed check screen starts
        // this one without them; the title is always empty.
        int resultAct = getIntent().getIntExtra(ResultActivity.EXTRA_RESULT_ACT, 0);
        boolean needInterest = getIntent().getBooleanExtra(ResultActivity.EXTRA_NEED_INTEREST, false);
        ResultFragment resultFragment = ResultFragment.newInstance(sourceTitle, resultAct, needInterest);
        // commitAllowingStateLoss avoids an IllegalStateException if the state has already been
        // saved, at the risk that the fragment is not restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, resultFragment).commitAllowingStateLoss();
    }

    private void goBack() {
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        hintText = findViewById(R.id.tv_result_hint);
        resultSpeedText = findViewById(R.id.tv_result_speed);
        resetButton = findViewById(R.id.tv_reset_speed_check);
        actionButton = findViewById(R.id.tv_action);
        backButton = findViewById(R.id.iv_back);
        // Defaults to 0 when no speed was passed, which lands in the slow branch below.
        speed = getIntent().getFloatExtra("downLoadSpeed", 0);
        completed = getIntent().getBooleanExtra("isCompleted", false);
        // The speed goes in as text, so 1.5 appears as "1.5" in the formatted string.
        @SuppressLint("StringFormatMatches") String resultSpeedStr = String.format(getString(R.string.net_speed_check_result_text), String.valueOf(speed));
        resultSpeedText.setText(resultSpeedStr);

        String hintStr;
        // Strictly greater than 1: 1.5 counts as fast, while exactly 1.0, or the 0 from a failed
        // test, counts as slow; the same test in onClick must match this choice.
        if (speed > 1) {
            hintStr = getString(R.string.net_speed_check_result_fast_text);
            actionButton.setText(getString(R.string.net_speed_check_result_video_text));
        } else {
            hintStr = getString(R.string.net_speed_check_result_slow_text);
            actionButton.setText(getString(R.string.net_speed_check_result_signal_text));
        }
        hintText.setText(hintStr);
        resetButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles back when the key is pressed and consumes that event; the key release still goes
        // to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            goBack();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_reset_speed_check://再测一次
                Analytics.onEvent("network_speed_results_click_again_speed");
                // Opens a fresh test screen, whose sample list and state start empty, and closes
                // this one.
                Intent gotoNetSpeedCheck = new Intent(NetSpeedCheckResultActivity.this, NetSpeedCheckActivity.class);
                startActivity(gotoNetSpeedCheck);
                finish();
                break;
            case R.id.tv_action:
                //去看视频或增强信号
                if (speed > 1) {
                    Analytics.onEvent("network_speed_results_click_video");
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity in the task, closing the
                    // activities above it, and flag 2 is passed for it to read.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                } else {
                    Analytics.onEvent("network_speed_results_click_wifi_speed");
                    // Slow results lead to NetSpeedScanActivity instead.
                    Intent gotoEnhanceSignal = new Intent(this, NetSpeedScanActivity.class);
                    startActivity(gotoEnhanceSignal);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_speed_check_result);
        ImmersionBar.with(this).statusBarColor(R.color.main_color).fitsSystemWindows(true).init();
        initViews();

        AdUtils.loadAd(this, "fv2001");
        // A recreated screen gets its result fragment back from the saved state.
        if (savedInstanceState == null) {
            addResultFragment();
        }

        Analytics.onEvent("network_speed_results_page");
        Analytics.onEventByReport("network_speed_results_page");
    }




}
