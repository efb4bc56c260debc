/*
 * Runs the phone boost flow inside one container, R.id.frame_content, swapping fragments in a
 * fixed order: scan, then the running-app list, then the boosting animation. The scan fragment
 * calls showRunningAppFragment when its animation ends, and showBoostingFragment is reached from
 * the list or the exit dialog, so the activity itself only tracks which fragment is current and
 * whether the user is new. currentFragment decides what back does. isNewUser is read from the
 * launch intent in onCreate, handed on to the list and boosting fragments, and gates an ad. A
 * launch from the boost notification also updates its show time and show count in preferences.
 */
package com.melnetec.superclean.activity.boost;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.android.library_common.util.DialogHelper;
import com.common.android.library_common.util.PreferenceStore;
import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_custom_dialog.CustomDialog;
import com.melnetec.superclean.R;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.home.BN_AppInfo;
import com.melnetec.superclean.utils.AdUtils;
import com.melnetec.superclean.utils.Analytics;

import androidx.annotation.NonNull;

/**
 * 手机加速页面
 */
public class PhoneBoostActivity extends AC_Base {

    /**
     * Intent extra key for the new-user flag; start writes it and onCreate reads it.
     */
    private final static String EXTRA_NEW_USER = "k474";

    /**
     * 当前展示的页面
     */
    private Fragment currentFragment;

    /**
     * 是否是新用户
     */
    private boolean isNewUser;

    /**
     * Builds the intent through newIntent, then adds the new-user flag as an extra so onCreate can
     * pick it up.
     */
    public static void start(Context context, boolean isNewUser) {
        Intent intent = newIntent(context, false);
        intent.putExtra(EXTRA_NEW_USER, isNewUser);
        context.startActivity(intent);
    }

    /**
     * Returns an intent that only names this activity and carries no extras; callers add any they
     * need.
     */
    @NonNull
    public static Intent newIntent(Context context, boolean isNewUser) {
        return new Intent(context, PhoneBoostActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Paired with the entry animation in onCreate: this page slides out to the right while the
        // page below uses no_anim.
        overridePendingTransition(R.anim.no_anim, R.anim.page_out_right);
    }

    public void showExitDialog() {
        // Inflated without a parent, so the layout root's parameters are not applied; the same
        // view is searched for both buttons further down.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_click_back_hint, null);
        try {
            final CustomDialog dialog = DialogHelper.with(this).createDialog(null, null, null, null, null, view, null, null);
            // Back and outside taps are both turned off, so the dialog closes only through one of
            // its two buttons.
            dialog.setCancelableOnBack(false);
            dialog.setCancelableOnTouchOutside(false);
            dialog.setCornerRadius(16.0F).show();

            Analytics.onEvent("push_to_pass_detail_page_quit");

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel leaves the page; OK skips the rest of the list and goes straight to
                    // the boosting step, which stops the listed apps.
                    switch (v.getId()) {
                        case R.id.tv_cancel: {
                            Analytics.onEvent("push_to_pass_detail_page_confirm_quit");
                            finish();
                            break;
                        }
                        case R.id.tv_ok: {
                            Analytics.onEvent("push_to_pass_detail_page_go_clean");
                            showBoostingFragment();
                            break;
                        }
                    }

                    // Reached for both buttons after their action, so the dialog does not stay
                    // open over the next page.
                    dialog.dismiss();
                }
            };
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            tvCancel.setText("确认退出");
            tvCancel.setOnClickListener(clickListener);

            TextView tvOk = view.findViewById(R.id.tv_ok);
            tvOk.setText("继续加速");
            tvOk.setOnClickListener(clickListener);

        } catch (Exception e) {
            // Any failure while building the dialog is only printed; no dialog shows and the
            // activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * Relies on isNewUser, which onCreate sets only after the scan fragment has been shown.
     * commitAllowingStateLoss lets the replace go through even after state is saved, but the
     * change may be lost if the activity is restored.
     * Both ways here (the list's button and the exit dialog's) first stop the listed apps.
     */
    public void showBoostingFragment() {
        Analytics.onEvent("push_to_pass_detail_page_speed_up_animation");
        Analytics.onEventByReport("push_to_pass_detail_page_speed_up_animation");
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (BN_AppInfo app : AppConfig.getInstance().getRunningAppData().mCleanAppList) {
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and can only
            // end processes the system treats as background.
            am.killBackgroundProcesses(app.getPackageName());
        }

        currentFragment = PhoneBoostingFragment.newInstance(isNewUser);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, currentFragment).commitAllowingStateLoss();
    }

    public void showScanFragment() {
        Analytics.onEvent("notification_bar_push_to_pass_false");
        Analytics.onEventByReport("notification_bar_push_to_pass_false");

        Analytics.onEvent("push_to_pass_detection_animation");
        Analytics.onEventByReport("push_to_pass_detection_animation");
        currentFragment = PhoneBoostScanFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, currentFragment).commitAllowingStateLoss();
    }

    public void showRunningAppFragment() {

        Analytics.onEvent("push_to_pass_detail_page");
        Analytics.onEventByReport("push_to_pass_detail_page");
        // The new-user flag is set on the fragment's field rather than in its arguments.
        RunningAppFragment fragment = RunningAppFragment.newInstance();
        fragment.isNewUser = isNewUser;
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, currentFragment).commitAllowingStateLoss();

        // New users never get this ad here; other users get it each time the list is shown.
        if (!isNewUser) {
            AdUtils.showAd(this, "fv901", false);
        }
    }

    @Override
    public void onBackPressed() {
        //如果当前展示的页面是运行中软件结果软件
        if (currentFragment instanceof RunningAppFragment) {
            // Only the running-app list asks before leaving; the scan and boosting pages close at
            // once.
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        overridePendingTransition(R.anim.page_in_right, R.anim.no_anim);
        // The scan starts before the intent is read; the scan fragment does not use isNewUser, and
        // the list that does is shown only after its animation ends.
        showScanFragment();

        Intent intent = getIntent();
        if (intent != null) {
            // Only a launch with the notificationutils extra cancels notification 313, stores the
            // show time and adds one to the show count (for example 0 becomes 1 the first time); a
            // recreation of the same launch counts nothing.
            if (savedInstanceState == null && intent.hasExtra("notificationutils")) {
                //关闭通知
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(313);

                //记录这次显示的时间
                PreferenceStore notificationPrefs = new PreferenceStore(this);
                notificationPrefs.put("notification_boost_last_show_time", System.currentTimeMillis());
                //加1 这个通知的显示次数
                int times = notificationPrefs.getInt("notification_boost_show_times", 0);
                notificationPrefs.put("notification_boost_show_times", times + 1);
            }

            // A missing or false extra leaves isNewUser at its default of false.
            if (intent.getBooleanExtra(EXTRA_NEW_USER, false)) {
                isNewUser = true;
            }
        }
    }
}
