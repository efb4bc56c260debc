/*
 * Runs the app's launch screen: it resets daily counters, registers the device, signs the user in,
 * then loads a pair of splash ad slots and shows them one after the other before routing onward.
 * Routing goes through navigateNext, which either opens MainActivity or, depending on remote
 * config switches from ConfigUtils and the device vendor, first calls b_2.d.a to open a wallpaper
 * step whose result returns in onActivityResult. The ad callbacks and the lifecycle methods share
 * adResponses, adStarted, adLoaded and paused. Ad callbacks move on only while the activity is not
 * paused, and onResume catches up by navigating if an ad had loaded. A five-second progress
 * animation runs until the first ad shows or navigation fills the bar.
 */
package com.melnetec.superclean.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.android.library_common.base.AppContext;
import com.common.android.library_common.callback.HttpCallback;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_common.utils.DeviceUtils;
import com.common.android.library_common.util.PreferenceStore;
import com.common.android.library_common.utils.ToastManager;
import com.common.android.library_common.utils.ToastStyle;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.listener.SplashAdListener;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.api.app.AppRegisterApi;
import com.melnetec.superclean.api.user.UserInfoApi;
import com.melnetec.superclean.application.App;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.eventtypes.ET_LaunchLogic;
import com.melnetec.superclean.bean.my.BN_Doc;
import com.melnetec.superclean.bean.my.BN_Person;
import com.melnetec.superclean.utils.Analytics;
import com.melnetec.superclean.utils.ConfigUtils;
import com.melnetec.superclean.utils.DateFormatUtils;
import com.melnetec.superclean.utils.NetworkUtils;
import com.melnetec.superclean.utils.PageEventTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.u;
import com.qb.adsdk.w;
import com.qb.mon.MonSDK;
import com.umeng.analytics.MobclickAgent;
import com.wallpaper.b_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchActivity extends AC_Base {

    private static final String TAG = "LaunchActivity";
    /**
     * Becomes true when proceedWithSplash moves to the second response (index 1); after that, any
     * further call to proceedWithSplash navigates instead of showing another ad.
     */
    protected boolean adStarted;
    /**
     * Load callbacks append to this in arrival order, one entry per slot, with null for a failed
     * slot. It starts empty, so showSplashAd does nothing until both slots of a request have
     * reported.
     */
    private List<AdSplashResponse> adResponses = new ArrayList<>();
    /**
     * Request code shared by checkStoragePermission and onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1024;
    private static final String MODULE_SWITCH_KEY = "moduleSwitch";
    private static final String MODULE_SWITCH_VALUE = "bzmk";
    /**
     * In milliseconds: the length of the progress bar animation, also passed with each splash slot
     * request.
     */
    private static final int SPLASH_DURATION = 5000;
    /**
     * Per-vendor keys under the moduleSwitch group, for example "oppo_bzmk"; routeByVendor picks
     * one and showAdForChannel reads it.
     */
    private static final String OPPO_MODULE = "oppo_" + MODULE_SWITCH_VALUE;
    private static final String XIAOMI_MODULE = "xiaomi_" + MODULE_SWITCH_VALUE;
    private static final String HUAWEI_MODULE = "huawei_" + MODULE_SWITCH_VALUE;
    private static final String VIVO_MODULE = "vivo_" + MODULE_SWITCH_VALUE;

    private ObjectAnimator progressBarAnim;
    private FrameLayout adContainer;
    /**
     * Created while the activity is constructed, so its runnables run on the main thread; it
     * carries the 400 ms, 1000 ms and navigation delays.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreate; the daily reset compares its calendar date with the stored last update
     * time.
     */
    private long launchStartTime;

    private ProgressBar progressBar;

    /**
     * Read from EXTRA_LAUNCH_FLAG. When true, the from-home ad slots are used and the wallpaper
     * step just finishes this activity.
     */
    private boolean launchedFromExtra = false;

    /**
     * The "sugarBean" store holds the daily counters, the privacy flag, the wallpaper-shown flag
     * and the app config JSON.
     */
    private PreferenceStore sugarPrefs = null;
    /**
     * The "USER_INFO" store holds the passport id, token and user creation time.
     */
    private PreferenceStore userPrefs;

    /**
     * Set in onPause and cleared in onResume or after a permission result; while it is set, a
     * dismissed ad does not advance the flow.
     */
    private boolean paused;

    /**
     * The first call, after the first ad is dismissed or fails, marks adStarted and shows the
     * second response; any later call navigates. Example with both responses null: showSplashAd
     * takes index 0, finds null and comes here, adStarted becomes true, index 1 is also null, and
     * the second call here runs navigateNext(false).
     */
    private void proceedWithSplash() {
        if (!adStarted) {
            adStarted = true;
            showSplashAd();
        } else {
            navigateNext(false);
        }
    }

    private void showSplashAd() {

        // Both load callbacks call this, so it must not act on an activity that is already
        // closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Only acts once exactly two entries have arrived, so the first callback to report returns
        // here without showing anything.
        if (adResponses == null || adResponses.size() != 2) {
            return;
        }

        if (adContainer != null) {
            int adIndex;
            // Index 0 for the first showing, 1 once proceedWithSplash has set adStarted. Entries
            // are in arrival order, so index 0 is whichever slot answered first, not necessarily
            // the main slot.
            if (adStarted) {
                adIndex = 1;
            } else {
                adIndex = 0;
            }
            AdSplashResponse response = adResponses.get(adIndex);
            if (response != null) {
                response.show(adContainer, new SplashAdListener() {
                    @Override
                    public void onAdDismiss() {
                        super.onAdDismiss();
                        // While paused, the dismissal is ignored and onResume does the navigation,
                        // because adLoaded is already true.
                        if (!paused) {
                            proceedWithSplash();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        super.onAdShow();
                        // The first ad on screen stops the progress animation, and the container
                        // fades in if its alpha is below 1.
                        hideLaunchProgress();
                        if (adContainer.getAlpha() != 1) {
                            adContainer.animate().alpha(1f).start();
                        }
                    }

                    @Override
                    public void onAdShowError(int errorCode, String message) {
                        super.onAdShowError(errorCode, message);
                        // A failed show is treated like a dismissal: it moves on to the second ad
                        // or to navigation.
                        proceedWithSplash();
                    }
                });
            } else {
                // A null entry is a slot that failed to load; it is skipped the same way.
                proceedWithSplash();
            }
        }
    }

    /**
     * 跳转到首页
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is reused and activities above it
        // are closed, rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /**
     * 结束到首页
     */
    private void finishToMain() {
        // Callers use this pair to leave the splash for good.
        startMainActivity();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when b_2.d.a returns true for this result. The b_2.d.b check picks which
        // set_ok / set_no event pair is logged, and both paths then log the start_up pair and open
        // MainActivity.
        if (b_2.d.a(this, requestCode, resultCode, data)) {
            if (b_2.d.b(this)) {
                Analytics.onEvent("successfully_set_ok");
                Analytics.onEventByReport("successfully_set_ok");
            } else {
                Analytics.onEvent("successfully_set_no");
                Analytics.onEventByReport("successfully_set_no");
            }
            Analytics.onEvent("viewpager_first_start_up_click");
            Analytics.onEventByReport("viewpager_first_start_up_click");
            Analytics.onEvent("viewpager_first_start_up_back");
            Analytics.onEventByReport("viewpager_first_start_up_back");
            startMainActivity();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        // When an existing task is brought to the front, the splash closes at once instead of
        // rerunning the flow; the early return also skips EventBus registration.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        launchStartTime = System.currentTimeMillis();

        sugarPrefs = new PreferenceStore(this, "sugarBean");
        long lastUpdateTime =
                sugarPrefs.getLong(
                        Constants.LAST_UPDATE_TIME,
                        0L);
        //如果保存的日期不是今天的日期，则清零
        if (0 != lastUpdateTime) {
            try {
                String last = DateFormatUtils.format(new Date(lastUpdateTime), DateFormatUtils.PATTERN_DATE);
                String today =
                        DateFormatUtils.format(new Date(launchStartTime), DateFormatUtils.PATTERN_DATE);
                if (!today.equals(last)) {
                    sugarPrefs.put(Constants.TODAY_COUNT, 0);
                    sugarPrefs.put(Constants.TODAY_CLEAN_SIZE, 0L);
                    sugarPrefs.put(Constants.TODAY_BOOST_SIZE, 0L);
                    sugarPrefs.put(Constants.TODAY_COOL_SIZE, 0L);
                }
            } catch (Exception e) {
                // A formatting failure is only logged, and the counters keep their values.
                e.printStackTrace();
            }
        }

        ToastStyle toastStyle =
                new ToastStyle.Builder(this)
                        .setBackgroundColor(android.R.color.white)
                        .setTextColor(R.color.color_01)
                        .setWarningIcon(android.R.drawable.ic_dialog_alert)
                        .setInfoIcon(android.R.drawable.ic_dialog_info)
                        .setSecondaryColor(R.color.color_02)
                        .setPrimaryColor(R.color.color_01)
                        .build();
        // The style is set before the flow below can raise any toast.
        ToastManager.getInstance(this).setStyle(toastStyle);

        //注册App
        AppRegisterApi.register(
                this,
                DeviceUtils.getMetaData(this, "UMENG_CHANNEL"),
                "1.0.0",
                u.l().h(),
                DeviceUtils.getDeviceId(AppContext.getContext()),
                "YOUR_APP_KEY",
                new HttpCallback<JsonElement>(this) {
                    @Override
                    protected void onError(BN_Exception exception) {
                        // 忽略异常
                    }

                    @Override
                    protected void onSuccess(JsonElement result) {

                        // A successful registration is stored as JSON under REGISTER_DATA_KEY.
                        // Errors are ignored, so launch continues either way.
                        PreferenceStore appPrefs =
                                new PreferenceStore(AppContext.getContext(), Constants.REGISTER_PREFS_NAME);
                        String json =
                                new Gson()
                                        .toJson(
                                                result
                                        );
                        appPrefs.put(Constants.REGISTER_DATA_KEY, json);
                    }
                },
                false,
                null);
        setContentView(R.layout.ac_launch);

        //注册EventBus
        EventBus.getDefault().register(this);

        // Must follow setContentView; before it, findViewById finds nothing.
        adContainer = findViewById(R.id.frame_ad_container);

        launchedFromExtra =
                getIntent().getBooleanExtra(EXTRA_LAUNCH_FLAG, false);

        userPrefs = new PreferenceStore(this, "USER_INFO");
        // Fullscreen; on API 28 and above, the layout also extends into the display cutout along
        // the short edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Runs before the privacy check, so user info and app config are requested on every
        // launch, whichever branch follows.
        setupUserSession();

        // This activity only reads AGREE_PRIVATE_FLAG; nothing here sets it.
        privacyAgreed = sugarPrefs.getBoolean("AGREE_PRIVATE_FLAG", false);
        if (privacyAgreed) {
            // If the storage permission still has to be requested, this returns false, and ad
            // loading waits for onRequestPermissionsResult.
            if (checkStoragePermission()) {
                if (launchedFromExtra) {
                    // When launched with the extra and no stored passport id, the session is
                    // resumed first, and resumeUserSession then loads the ads.
                    if (TextUtils.isEmpty(userPrefs.getString("S_USER_PASSPORTID", ""))) resumeUserSession();
                    else loadSplashAds();
                } else {
                    loadSplashAds();
                }
            }
        } else {
            //隐私条款第一次弹出的时候广告位延时加载
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without privacy consent, the new-user slot pair is loaded after a 400 ms
                    // delay.
                    loadSplashAds();
                }
            }, 400);
        }
        PageEventTracker.track("start_page", this);
        Analytics.onEvent("start_page_loading");
        Analytics.onEvent("start_page_show");
        Analytics.onEventByReport("start_page_show");

        progressBar = findViewById(R.id.launch_progress_bar);
        //执行动画
        progressBarAnim = ObjectAnimator.ofInt(progressBar, "progress",
                0, 100);
        // The bar runs from 0 to 100 over SPLASH_DURATION. hideLaunchProgress cancels it when an
        // ad shows, and navigateNext sets it to 100.
        progressBarAnim.setDuration(SPLASH_DURATION);
        progressBarAnim.start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_LaunchLogic event) {
        // Other screens can close this one by posting ET_LaunchLogic with TASKID_FINISH_PAGE; it
        // is delivered on the main thread.
        if (event.taskId == ET_LaunchLogic.TASKID_FINISH_PAGE) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so the splash cannot be left early.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ad dismissal callbacks from advancing the flow until onResume decides.
        paused = true;
        try {
            if (!privacyAgreed) {
                long launchEndTime = System.currentTimeMillis();
                float time = (launchEndTime - launchStartTime) / 1000.0f;
                Map<String, String> params = new HashMap<>();
                params.put("time", time + "," + Build.BRAND + " " + Build.MODEL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ads load whatever the user chose, since grantResults is not checked. paused is cleared
        // here because the permission dialog paused the activity.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            paused = false;
            loadSplashAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a pause after an ad had loaded navigates straight on, since a dismissal
        // during the pause was ignored. If no ad has loaded yet, the pending load callbacks
        // continue the flow.
        if (paused) {
            if (adLoaded) {
                navigateNext(false);
            }
        }
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onEvent("start_page_exit");
    }

    /**
     * 读取 moduleSwitch 中的 bzmk 开关，为 "1" 时按厂商继续判断，否则直接进入首页
     * */
    private void dispatchByModuleSwitch(int delay) {
        // Reads key bzmk in group moduleSwitch. An empty value takes the same route as any value
        // other than "1": straight to MainActivity.
        String switchValue = ConfigUtils.getConfig(MODULE_SWITCH_KEY, MODULE_SWITCH_VALUE);
        if (!TextUtils.isEmpty(switchValue)) {
            if ("1".equals(switchValue)) {
                routeByVendor(delay);
            } else {
                finishToMain();
            }
        } else {
            finishToMain();
        }
    }

    /**
     * 延时显示壁纸设置，不显示直接首页
     */
    private void showWallpaperSettingDelayed(int delay) {
        // Runs on the handler after delay; navigateNext, the only caller path here, always passes
        // 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean needFinish = false;
                //从首页进来直接finish
                if (launchedFromExtra) {
                    // When launched with the extra, it only finishes, returning to the screen
                    // underneath.
                    needFinish = true;
                } else if (sugarPrefs.getBoolean("is_show_wallpaper_setting", false)) {
                    //已经显示过壁纸设置
                    startMainActivity();
                    finish();
                    needFinish = true;
                } else {
                    Analytics.onEvent("viewpager_first_start_up_show");
                    Analytics.onEventByReport("viewpager_first_start_up_show");
                    //调用系统壁纸设置，成功打开则显示
                    boolean applySuc =
                            b_2.d.a(LaunchActivity.this, 3);
                    // When b_2.d.a returns true, the activity stays open and the outcome arrives
                    // in onActivityResult. The stored flag makes later launches go straight to
                    // MainActivity through navigateNext.
                    if (applySuc) {
                        MonSDK.setAppUsingReason("wallpaper");
                        Analytics.onEvent("viewpager_card_show");
                        App.launchFlag = true;
                        sugarPrefs.put("is_show_wallpaper_setting", true);
                    } else {
                        // If b_2.d.a returns false, the step is dropped and the home screen opens.
                        startMainActivity();
                        finish();
                        needFinish = true;
                    }
                }
                if (needFinish) {
                    finish();
                }
            }
        }, delay);
    }

    private void hideLaunchProgress() {
        // Called from onAdShow; hides the bar and its title and stops the animation so it no
        // longer updates the view.
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        findViewById(R.id.launch_progress_title).setVisibility(View.INVISIBLE);
        progressBarAnim.cancel();
    }

    private void fetchAppConfig() {
        // On success, the server config map is stored as JSON under SP_APP_CONFIG_KEY and the same
        // JSON is passed to AppConfig. Errors are ignored, so any value stored earlier stays.
        UserInfoApi.getAppConfig(
                this,
                new HttpCallback<Map<String, String>>(this) {
                    @Override
                    protected void onError(BN_Exception e) {
                        // 忽略异常
                    }

                    @Override
                    protected void onSuccess(Map<String, String> appConfig) {

                        String json = new Gson().toJson(appConfig);
                        sugarPrefs.put(
                                "SP_APP_CONFIG_KEY",
                                json
                        );
                        AppConfig.getInstance().update(json);
                    }
                },
                false,
                requestOwner
                );

        // Tracked as soon as the request is sent, not when it succeeds.
        PageEventTracker.track("active_user", this);
    }

    private void loadSplashAds() {
        try {
            //请求广告
            List<String> adSlots = new ArrayList<>();
            // Each pair is a main slot plus its backup: the new-user pair without consent, the
            // from-home pair when launched with the extra, otherwise the normal pair.
            if (!privacyAgreed) {
                adSlots.add(Constants.AD_SPLASH_NEW_USER);
                adSlots.add(Constants.AD_SPLASH_NEW_USER_BACKUP);
            } else {
                if (launchedFromExtra) {
                    adSlots.add(Constants.AD_SPLASH_FROM_HOME);
                    adSlots.add(Constants.AD_SPLASH_FROM_HOME_BACKUP);
                } else {
                    adSlots.add(Constants.AD_SPLASH_NORMAL);
                    adSlots.add(Constants.AD_SPLASH_NORMAL_BACKUP);
                }
            }

            boolean hasInternet = NetworkUtils.isConnected(this);
            // When offline, ads are skipped entirely and routing happens at once.
            if (!hasInternet) {
                navigateNext(false);
                return;
            }

            // A fresh list keeps entries from an earlier call out of showSplashAd's size-two
            // check.
            adResponses = new ArrayList<>();
            for (String slotKey : adSlots) {
                // One request per slot. Each callback appends exactly one entry, so the list
                // reaches size two once both slots answer, in either order.
                w.a(activity, slotKey, SPLASH_DURATION, new AdLoadListener<AdSplashResponse>() {
                    @Override
                    public void onLoaded(AdSplashResponse response) {
                        // Stays true once any slot loads, which lets onResume navigate after a
                        // pause.
                        adLoaded = true;
                        adResponses.add(response);
                        showSplashAd();
                    }

                    @Override
                    public void onError(String slotId, int errorCode, String message) {
                        adResponses.add(null);
                        showSplashAd();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while requesting moves on without ads.
            navigateNext(false);
        }
    }

    /**
     * A stored creation time counts as a prior sign-in: the stored passport id and creation time
     * go to u.l(), MonSDK and MobclickAgent, then the app config is fetched. Otherwise the user
     * info is requested and stored first, and the same steps follow on success.
     */
    protected void setupUserSession() {
        String passportId = userPrefs.getString("S_USER_PASSPORTID", "");
        String beanCreateTime = userPrefs.getString("CREATE_USER_TIME", "");
        if (!TextUtils.isEmpty(beanCreateTime)) {
            u.l().e(passportId);
            HashMap<String, String> params = new HashMap<>();
            params.put("userCreateTime", beanCreateTime);
            u.l().a(params);
            MonSDK.setUserCreateTime(beanCreateTime);
            MobclickAgent.onProfileSignIn(passportId);
            fetchAppConfig();
        } else {
            UserInfoApi.getUserInfo(
                    this,
                    new HttpCallback<BN_Person>(this) {
                        @Override
                        protected void onError(BN_Exception e) {
                            // On failure, the title and progress bar are hidden and the error
                            // description is shown; the ad flow itself continues.
                            View tvTitle = findViewById(R.id.launch_progress_title);
                            if (tvTitle != null) tvTitle.setVisibility(View.INVISIBLE);
                            TextView tvError = findViewById(R.id.launch_error);
                            if (tvError != null) tvError.setText(e.getErrorDesc());
                            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        protected void onSuccess(BN_Person userInfo) {
                            // Storing these lets the next launch take the cached branch above.
                            userPrefs.put("S_USER_PASSPORTID", userInfo.getUid());
                            userPrefs.put("S_USER_TOKEN", userInfo.getToken());
                            userPrefs.put("CREATE_USER_TIME", userInfo.getCreateTime());
                            u.l().e(userInfo.getUid());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("userCreateTime", userInfo.getCreateTime());
                            u.l().a(params);
                            MonSDK.setUserCreateTime(userInfo.getCreateTime());
                            MobclickAgent.onProfileSignIn(userInfo.getUid());
                            fetchAppConfig();
                        }
                    },
                    false,
                    requestOwner
            );
        }
    }

    /**
     * Called only when no passport id is stored. With a cached creation time, it reuses the stored
     * values and loads ads after 1000 ms. Otherwise it requests user info when online and loads
     * ads whether that request succeeds or fails. Offline, it routes straight on without ads.
     */
    protected void resumeUserSession() {
        String passportId = userPrefs.getString("S_USER_PASSPORTID", "");
        String beanCreateTime = userPrefs.getString("CREATE_USER_TIME", "");
        if (!TextUtils.isEmpty(beanCreateTime)) {
            u.l().e(passportId);
            HashMap<String, String> params = new HashMap<>();
            params.put("userCreateTime", beanCreateTime);
            u.l().a(params);
            MonSDK.setUserCreateTime(beanCreateTime);
            MobclickAgent.onProfileSignIn(passportId);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSplashAds();
                }
            }, 1000);
        } else {
            if (!NetworkUtils.isConnected(this)) {
                navigateNext(false);
                return;
            }
            UserInfoApi.getUserInfo(
                    this,
                    new HttpCallback<BN_Person>(this) {

                        @Override
                        protected void onError(BN_Exception e) {
                            loadSplashAds();
                        }

                        @Override
                        protected void onSuccess(BN_Person userInfo) {
                            MobclickAgent.onProfileSignIn(userInfo.getUid());
                            userPrefs.put("S_USER_PASSPORTID", userInfo.getUid());
                            userPrefs.put("S_USER_TOKEN", userInfo.getToken());
                            userPrefs.put("CREATE_USER_TIME", userInfo.getCreateTime());
                            u.l().e(userInfo.getUid());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("userCreateTime", userInfo.getCreateTime());
                            u.l().a(params);
                            MonSDK.setUserCreateTime(userInfo.getCreateTime());
                            loadSplashAds();
                        }
                    },
                    false,
                    requestOwner
            );
        }
    }

    private void navigateNext(boolean splashShown) {
        // splashShown selects a 500 ms delay, otherwise 0; every call in this class passes false.
        int delay = splashShown ? 500 : 0;
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        // Once the wallpaper step has been shown, the remote switches are skipped and MainActivity
        // opens directly.
        if (sugarPrefs.getBoolean("is_show_wallpaper_setting", false)) {
            finishToMain();
        } else {
            dispatchByModuleSwitch(delay);
        }
    }

    private void routeByVendor(int delay) {
        // Vendors are checked in the order Huawei, Xiaomi, Oppo, Vivo; any other device goes to
        // the wallpaper step without a per-vendor switch.
        if (DeviceUtils.isHuawei()) {
            showAdForChannel(HUAWEI_MODULE, delay);
        } else if (DeviceUtils.isXiaomi()) {
            showAdForChannel(XIAOMI_MODULE, delay);
        } else if (DeviceUtils.isOppo()) {
            showAdForChannel(OPPO_MODULE, delay);
        } else if (DeviceUtils.isVivo()) {
            showAdForChannel(VIVO_MODULE, delay);
        } else {
            showWallpaperSettingDelayed(delay);
        }
    }

    private void showAdForChannel(String channelKey, int delay) {
        // Applies the same "1" rule as dispatchByModuleSwitch to the vendor key, for example
        // "xiaomi_bzmk"; any other value opens MainActivity.
        String value = ConfigUtils.getConfig(MODULE_SWITCH_KEY, channelKey);
        if (!TextUtils.isEmpty(value) && "1".equals(value)) {
            showWallpaperSettingDelayed(delay);
        } else {
            finishToMain();
        }
    }

    private boolean checkStoragePermission() {
        // Below API 23, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            return true;
        } else {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // After requesting, it returns false, and the flow resumes in
            // onRequestPermissionsResult.
            requestPermissions(permissionArray, REQUEST_CODE_PERMISSION);
            return false;
        }
    }

    private boolean adLoaded = false;
    /**
     * Read from AGREE_PRIVATE_FLAG in onCreate. It chooses the slot pair and whether ads load
     * after a 400 ms delay.
     */
    private boolean privacyAgreed;

    /**
     * Boolean intent extra read in onCreate into launchedFromExtra.
     */
    public static final String EXTRA_LAUNCH_FLAG = "extra_launch_flag";
    List<BN_Doc> docs;
}
