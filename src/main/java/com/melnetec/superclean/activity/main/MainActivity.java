/*
 * Runs the app's main screen: it binds a view pager and three bottom tab labels, picks a tab, and
 * on launch starts the privacy consent dialog, an upgrade check and other startup work. Consent
 * gates the rest. The agree button stores a flag and asks for location permission on Android 6.0
 * and later. Only after that answer, or at once when no request is needed, does it check whether
 * the one-time first boost is due. Launch intents, both first and later ones, are read for
 * notification shortcuts and a tab number, and permission and activity results are passed to the
 * single home fragment.
 */
package com.melnetec.superclean.activity.main;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.common.android.library_common.fragment.utils.PrefKeys;
import com.common.android.library_common.util.DialogHelper;
import com.common.android.library_common.util.PreferenceStore;
import com.common.android.library_common.util.ToastUtils;
import com.common.android.library_custom_dialog.CustomDialog;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.setting.HtmlWebActivity;
import com.melnetec.superclean.base.BaseActivity;
import com.melnetec.superclean.customview.SlidingViewPager;
import com.melnetec.superclean.upgrade.UpgradeManager;
import com.melnetec.superclean.utils.Analytics;
import com.melnetec.superclean.utils.AdUtils;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.melnetec.superclean.utils.CleanStatus;
import com.melnetec.superclean.utils.StartupHelper;
import com.melnetec.superclean.utils.WebUrls;
import com.gyf.immersionbar.ImmersionBar;
import com.qb.adsdk.AdSdk;

import app.prefs.PreferencesProvider;
import preferences.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that EasyPermissions.onRequestPermissionsResult can
 * report granted or denied results back through onPermissionsGranted and onPermissionsDenied.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Boolean extras read by handleIntentExtras: true opens the clean or boost screen, while false
     * only logs an event.
     */
    public static final String PHONE_BOOST_EXTRA = "INTENT_EXTRA_PHONE_BOOST"; //手机一键加速
    public static final String PHONE_CLEAN_EXTRA = "INTENT_EXTRA_PHONE_CLEAN";//手机一键清理

    @BindView(R.id.view_pager)
    SlidingViewPager viewPager;
    @BindView(R.id.tab_news_tv)
    TextView tabNewsTv;
    @BindView(R.id.tab_wifi_tv)
    TextView tabWifiTv;
    @BindView(R.id.tab_video_tv)
    TextView tabVideoTv;
    @BindView(R.id.tab_group)
    Group tabGroup;       //tab分组
    @BindView(R.id.tab_video_lottie)
    LottieAnimationView tabVideoLottie;//底部视频动画
    @BindView(R.id.tab_video_img)
    ImageView tabVideoImg; //视频背景图
    @BindView(R.id.new_msg_view)
    View newMsgView;
    private long lastBackPressTime;
    private HomeFragment homeFragment;
    /**
     * Created in initView before runStartupTasks reads from it, so every method that uses it
     * depends on initView having run first.
     */
    private PreferenceStore sharedPrefs;
    /**
     * Kept as a field because the agree button's listener, attached after the dialog is built,
     * must dismiss it.
     */
    private CustomDialog privacyDialog;

    /**
     * Requested together on the agree path; checkFirstBoost runs afterwards whatever the user
     * answers.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 退出时清空notification
     */
    private void cancelNotifications() {
        // Errors are swallowed so one failing step cannot stop the exit. Nothing here calls
        // finish(); the exit signal is the true posted on EventBus.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
            AdSdk.getInstance().release(null);
            EventBus.getDefault().post(true);//通知app，退出了
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the startup work from two stored flags. On the first launch the agree flag is false
     * and first-use is true, so only the delayed privacy dialog and the upgrade check run. On a
     * later launch after agreeing, both flags allow it, so StartupHelper.start runs as well.
     * First-use is read before it is overwritten with false, and that is what lets the first
     * launch be told apart.
     */
    private void runStartupTasks() {
        boolean agreePrivateFlag = sharedPrefs.getBoolean("AGREE_PRIVATE_FLAG", false);
        if (!agreePrivateFlag) {
            // The dialog is delayed 500 ms on a Timer thread and posted back with runOnUiThread,
            // because views may only be touched on the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        showPrivacyDialog();
                    });
                }
            }, 500);
        }

        //apk upgrade check
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The upgrade check fires 100 ms after launch, ahead of the dialog's 500 ms delay,
                // and also hops back to the main thread.
                runOnUiThread(()->{
                    UpgradeManager.getInstance(MainActivity.this).checkUpgrade(true);
                });

            }
        }, 100);

        boolean firstUse = sharedPrefs.getBoolean(PrefKeys.KEY_FIRST_USE, true);
        // Runs only when this is not the first launch and consent was stored earlier. Consent
        // given during this session does not trigger it until the next launch.
        if (!firstUse && agreePrivateFlag) {
            StartupHelper.start(this, 0);
        }
        // Written on every launch, so only the very first run ever reads true.
        sharedPrefs.put(PrefKeys.KEY_FIRST_USE, false);
    }

    /**
     * Starts the looping tab animation and swaps it in for the static image. The isAnimating check
     * keeps a running animation from restarting when tabs are selected again and again.
     */
    private void playTabVideoAnimation() {
        if (!tabVideoLottie.isAnimating()) {
            tabVideoLottie.setRepeatCount(ValueAnimator.INFINITE);
            tabVideoLottie.playAnimation();
            tabVideoLottie.setVisibility(View.VISIBLE);
            tabVideoImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wired up by MainActivity_ViewBinding; each clickable view maps to one pager position.
     */
    @OnClick({R.id.tab_news_cl, R.id.tab_wifi_tv, R.id.tab_video_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tab_news_cl:
                selectTab(0);
                break;
            case R.id.tab_wifi_tv:
                selectTab(1);
                break;
            case R.id.tab_video_ll:
                selectTab(2);
                break;
        }
    }

    /**
     * Builds the consent dialog. Each clickable span covers exactly four characters from where
     * indexOf finds its four-character phrase, and a click opens the matching web page.
     * LinkMovementMethod is what lets the spans receive clicks, and the transparent highlight
     * hides the pressed color.
     */
    private void showPrivacyDialog() {
        View privacyDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_private_hint, null);
        TextView exitAppTv = privacyDialogView.findViewById(R.id.tv_exit_app);
        TextView sureTv = privacyDialogView.findViewById(R.id.tv_sure);
        TextView privacyContentTv = privacyDialogView.findViewById(R.id.tv_private_content);

        String fullPrivateText = getResources().getString(R.string.private_contract);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullPrivateText);
        int userServiceStartIndex = fullPrivateText.indexOf("用户协议");
        int privacyStartIndex = fullPrivateText.indexOf("隐私政策");

        privacyContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Analytics.onEvent("user_agreement_click");
                HtmlWebActivity.start(context, "用户协议", WebUrls.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#B2BDC9"));
                ds.setUnderlineText(false);//去掉下划线
            }
        }, userServiceStartIndex, userServiceStartIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Analytics.onEvent("privacy_policy_click");
                HtmlWebActivity.start(context, "隐私政策", WebUrls.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#B2BDC9"));
                ds.setUnderlineText(false);//去掉下划线
            }
        }, privacyStartIndex, privacyStartIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyContentTv.setText(spannableStringBuilder);
        privacyContentTv.setHighlightColor(getResources().getColor(R.color.transparent));
        // Back presses and outside touches cannot dismiss the dialog, and the exit button only
        // shows a toast, so agreeing is the only way out. If building or showing the dialog
        // throws, the error is printed and the listeners below are still attached.
        try {
            privacyDialog = DialogHelper.with(this).createDialog(null, null,
                    null, null, null, privacyDialogView, null, null);
            privacyDialog.setCancelableOnBack(false);
            privacyDialog.setCancelableOnTouchOutside(false);
            privacyDialog.setCornerRadius(20.f).show();

            Analytics.onEvent("privacy_policy_view");
            Analytics.onEventByReport("privacy_policy_view");

        } catch (Exception e) {
            e.printStackTrace();
        }

        exitAppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats the refusal text with the app name and leaves the dialog open.
                ToastUtils.show(MainActivity.this, String.format(MainActivity.this.getString(R.string.privacy_policy_dialog_not_agree_text), getString(R.string.app_name)));
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("startpage_button_agree");
                Analytics.onEventByReport("startpage_button_agree");
                // Stored before dismissing, so the next runStartupTasks skips the dialog and can
                // reach StartupHelper.
                sharedPrefs.put("AGREE_PRIVATE_FLAG", true);
                privacyDialog.dismiss();
                // Runtime permission requests exist only from Android 6.0 (M) onward. On older
                // versions the first-boost check runs at once. When a request is made, the check
                // waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!EasyPermissions.hasPermissions(MainActivity.this, locationPermissions)) {
                        EasyPermissions.requestPermissions(MainActivity.this, "请允许获取位置信息，否则功能无法正常使用",
                                1024, locationPermissions);
                    } else {
                        checkFirstBoost();
                    }
                } else {
                    checkFirstBoost();
                }
            }
        });

    }

    /**
     * Starts a forced boost at most once while the stored value persists. A stored 0 means it has
     * not run yet, and 1 is written before the start, so a repeated call, for example from a
     * second permission result, returns early.
     */
    private void checkFirstBoost() {
        Preferences firstBoostPref = PreferencesProvider.Companion.getDefault();
        int firstBoostFlag = firstBoostPref.getInt("k8037_1", 0);//记录是否已首次加速
        if (firstBoostFlag != 0) return;
        firstBoostPref.putInt("k8037_1", 1);
        startBoostOrResult(true);//强制加速一次
    }

    /**
     * 展示退出对话框
     */
    public void showExitDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_main_back_hint, null);
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                    .setView(dialogView)
                    .create();
            TextView exitTv = dialogView.findViewById(R.id.exit_tv);
            TextView thinkTv = dialogView.findViewById(R.id.think_tv);
            exitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelNotifications();
                }
            });
            thinkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            ViewGroup adContainerView = dialogView.findViewById(R.id.ad_container);
            AdUtils.showAd(this, "l1003", adContainerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        Analytics.onEventWithLabel("home_page_show", "应用启动");
        Analytics.onEventWithLabelByReport("home_page_show", "应用启动");

        sharedPrefs = new PreferenceStore(this);
        tabGroup.setVisibility(View.GONE);
        homeFragment = HomeFragment.newInstance();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);

        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(),
                fragmentList,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        viewPager.setAdapter(adapter);
        viewPager.scrollable = false;
        selectTab(1);//默认选中WiFi tab
        runStartupTasks();//启动任务
        // The launch intent is handled last, so a tab number it carries overrides the default
        // selection made just above.
        handleIntentExtras(getIntent());
    }

    /**
     * Moves the pager, then restyles the tab labels, the tab animation and the status bar for that
     * position. Positions 0 and 1 keep the animation running, while position 2 pauses it and shows
     * the static image; other values only move the pager. Each case re-inits ImmersionBar with its
     * own font color, bar color and window fitting, and only position 1 fits system windows and
     * uses status_bar_color.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);

        switch (position) {
            case 0: {
                tabNewsTv.setSelected(true);
                tabWifiTv.setSelected(false);
                tabVideoTv.setSelected(false);

                playTabVideoAnimation();
                // Visiting position 0 hides the new-message marker.
                newMsgView.setVisibility(View.GONE);

                Analytics.onEvent("news_tab_click");
                Analytics.onEventByReport("news_tab_click");

                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(false)
                        .statusBarColor(R.color.transparent)
                        .init();
            }
            break;

            case 1: {
                tabNewsTv.setSelected(false);
                tabWifiTv.setSelected(true);
                tabVideoTv.setSelected(false);
                playTabVideoAnimation();

                Analytics.onEventWithLabel("home_page_show", "点击WiFiTab");
                Analytics.onEventWithLabelByReport("home_page_show", "点击WiFiTab");

                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(false)
                        .fitsSystemWindows(true)
                        .statusBarColor(R.color.status_bar_color)
                        .init();
            }
            break;

            case 2: {
                tabNewsTv.setSelected(false);
                tabWifiTv.setSelected(false);
                tabVideoTv.setSelected(true);

                // Only a running animation is paused and swapped for the image; if it is already
                // stopped, the views stay as they are.
                if (tabVideoLottie.isAnimating()) {
                    tabVideoLottie.pauseAnimation();
                    tabVideoLottie.setVisibility(View.GONE);
                    tabVideoImg.setVisibility(View.VISIBLE);
                }

                Analytics.onEvent("short_video_click");
                Analytics.onEventByReport("short_video_click");
                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(false)
                        .fitsSystemWindows(false)
                        .statusBarColor(R.color.transparent)
                        .init();

            }
            break;
            default:
                break;
        }
    }

    /**
     * Called from initView and from onNewIntent, so notification shortcuts work whether the
     * activity is new or reused. A null intent is ignored. Each of the three extras is checked on
     * its own, so one intent can trigger several actions.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null) return;

        if (intent.hasExtra(PHONE_CLEAN_EXTRA)) {
            Analytics.onEventWithLabel("phone_clean", "常驻通知栏一键清理");
            boolean phoneClean = intent.getBooleanExtra(PHONE_CLEAN_EXTRA, false);
            if (phoneClean) {
                // The clean screen gets data that CleanDataUtils loads at the moment of the click.
                PhoneCleanActivity.start(this, CleanDataUtils.loadCleanData(this));
                Analytics.onEvent("notification_bar_a_key_to_clean_false");
                Analytics.onEventByReport("notification_bar_a_key_to_clean_false");
            } else {
                Analytics.onEvent("notification_bar_view_more");
            }
        }

        if (intent.hasExtra(PHONE_BOOST_EXTRA)) {
            Analytics.onEventWithLabel("phone_clean", "常驻通知栏一键加速");
            boolean phoneBoost = intent.getBooleanExtra(PHONE_BOOST_EXTRA, false);
            if (phoneBoost) {
                PhoneBoostActivity.start(this, false);
                Analytics.onEvent("notification_bar_push_to_pass_false");
                Analytics.onEventByReport("notification_bar_push_to_pass_false");
            } else {
                Analytics.onEvent("notification_bar_push_to_pass_true");
                Analytics.onEventByReport("notification_bar_push_to_pass_true");
            }
        }

        // Maps the flag to a tab: 1 selects position 0, 2 selects position 2, and any other value
        // is used as the position itself. For example, 0 selects 0, and 5 is passed on unchanged
        // and falls to selectTab's default case.
        if(intent.hasExtra("flag")){
            int flag = intent.getIntExtra("flag",0);
            switch (flag) {
                case 1:{
                    selectTab(0);
                }
                break;
                case 2:
                    selectTab(2);
                    break;
                default:
                    selectTab(flag);
                    break;
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_new;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabVideoLottie != null) {
            tabVideoLottie.cancelAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults,
                this);
        checkFirstBoost();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (homeFragment != null) {
            homeFragment.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (homeFragment != null) {
            homeFragment.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the boost screen, passing isTail through, when CleanStatus.needBoost says a boost is
     * needed; otherwise it opens the result screen with 121.
     */
    private void startBoostOrResult(boolean isTail) {
        if (CleanStatus.needBoost(this)) {
            PhoneBoostActivity.start(this, isTail);
        } else {
            ResultActivity.start(this, 121);
        }
    }

}
