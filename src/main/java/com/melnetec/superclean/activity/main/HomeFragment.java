/*
 * Drives a home screen made of four device-status cards (battery, RAM, storage, temperature), a
 * Wi-Fi panel with a nearby-network list, and buttons that open the matching scan or result
 * screens. onViewCreated fills each card once. When a card is in its already-handled state, it
 * schedules a task id through TaskScheduler, and ET_Clean events carrying those ids arrive through
 * EventBus and re-run the matching refresh. The Wi-Fi panel is driven by wifiState.
 * refreshWifiState, the WifiStateReceiver callbacks and the onWifiConnected, onWifiDisconnected
 * and onWifiOff helpers set it, and onClick and handleWifiClick read it to choose between opening
 * settings, asking for location permission or starting a check. The activity field is set in
 * onAttach and cleared in onDetach, and several methods return early when it is null.
 */
package com.melnetec.superclean.activity.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.common.android.library_common.fragment.tab.FG_Tab;
import com.common.android.library_common.util.DialogHelper;
import com.common.android.library_common.util.LogUtil;
import com.common.android.library_common.util.PreferenceStore;
import com.common.android.library_common.util.ToastUtils;
import com.common.android.library_common.util.screen.ScreenUtils;
import com.common.android.library_custom_dialog.CustomDialog;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.battery.BatteryScanActivity;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.activity.cleandeep.DeepCleanScanActivity;
import com.melnetec.superclean.activity.netspeed.NetSpeedScanActivity;
import com.melnetec.superclean.activity.netspeed.NetSpeedCheckActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.setting.SettingActivity;
import com.melnetec.superclean.activity.temperature.TemperatureScanActivity;
import com.melnetec.superclean.activity.wechat.WeChatCleanActivity;
import com.melnetec.superclean.activity.wifi.WifiDetectionActivity;
import com.melnetec.superclean.application.App;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.WifiItem;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.bean.home.BN_AppInfo;
import com.melnetec.superclean.customview.ShadowLayout;
import com.melnetec.superclean.customview.VerPicTextView;
import com.melnetec.superclean.service.CleanService;
import com.melnetec.superclean.service.WifiStateReceiver;
import com.melnetec.superclean.utils.AdUtils;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.melnetec.superclean.utils.CleanStatus;
import com.melnetec.superclean.utils.ConfigUtils;
import com.melnetec.superclean.utils.DeviceStatsUtils;
import com.melnetec.superclean.utils.Analytics;
import com.melnetec.superclean.utils.NetworkUtils;
import com.melnetec.superclean.utils.SpanUtils;
import com.melnetec.superclean.utils.TaskScheduler;
import com.melnetec.superclean.utils.TemperatureSensor;
import com.melnetec.superclean.utils.WeChatInstallChecker;
import com.melnetec.superclean.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.common.util.FragmentUtils;

import preferences.Preferences;
import app.prefs.PreferencesProvider;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeFragment extends FG_Tab implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Resolved from R.color.ColorGood and ColorSerious in onViewCreated, before refreshTemperature
     * first uses them to color the temperature span.
     */
    private int goodTempColor;
    private int seriousTempColor;
    /**
     * Created once by registerWifiReceiver; a non-null value makes later register calls return at
     * once, and onDestroy unregisters it.
     */
    private WifiStateReceiver wifiReceiver;
    /**
     * Replaced by a new list on each refreshWifiList; the adapter keeps the initial empty list
     * until replaceData hands it a non-empty one.
     */
    private List<WifiItem> wifiList;
    /**
     * Holds the most recent connect dialog; its button listeners dismiss whatever this field
     * refers to at click time.
     */
    private CustomDialog connectWifiDialog;

    /**
     * Host activity, set in onAttach and set to null in onDetach; methods that can run after
     * detach test it first.
     */
    private Activity activity;
    /**
     * Created in onViewCreated before any refresh method runs; the card values are read and
     * written through it.
     */
    private PreferenceStore prefs;

    @BindView(R.id.vptv_battery)
    VerPicTextView vptv_battery;
    @BindView(R.id.vptv_clean_ram)
    VerPicTextView vptv_clean_ram;
    @BindView(R.id.vptv_clean_rom)
    VerPicTextView vptv_clean_rom;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.ll_more_wifi)
    LinearLayout llMoreWifi;
    @BindView(R.id.iv_big_wifi_status)
    ImageView iv_big_wifi_status;
    @BindView(R.id.tv_small_wifi_status)
    TextView tv_small_wifi_status;
    @BindView(R.id.cl_wifi_not_open)
    ConstraintLayout cl_wifi_not_open;
    @BindView(R.id.tv_open_wifi)
    TextView tv_open_wifi;
    @BindView(R.id.tv_wifi_title_status_bottom)
    TextView tv_wifi_title_status_bottom;
    @BindView(R.id.tv_wifi_title_status)
    TextView tv_wifi_title_status;
    @BindView(R.id.tv_wifi_tip_bottom)
    TextView tv_wifi_tip_bottom;
    @BindView(R.id.cooling_tv)
    TextView coolingTv;
    @BindView(R.id.cooling_temp_tv)
    TextView coolingTempTv;
    @BindView(R.id.lottie_security_check)
    LottieAnimationView lottieSecurityCheck;
    @BindView(R.id.lottie_network_speed)
    LottieAnimationView lottieNetworkSpeed;
    @BindView(R.id.rl_ad_top)
    ViewGroup rlAdTop;
    @BindView(R.id.ad_sl)
    ShadowLayout adSl;
    @BindView(R.id.nestscroll)
    NestedScrollView nestscroll;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_wifi_hint)
    TextView tvWifiHint;
    @BindView(R.id.tv_phone_label)
    TextView tvPhoneLabel;
    @BindView(R.id.ll_security_check)
    LinearLayout llSecurityCheck;
    @BindView(R.id.ll_network_speed)
    LinearLayout llNetworkSpeed;
    @BindView(R.id.practical_tool_sl)
    ShadowLayout practicalToolSl;
    @BindView(R.id.clean_sl)
    ShadowLayout cleanSl;
    /**
     * Junk size written by the background scan's progress callback and read by refreshRomStatus;
     * it is 0 until the scan reports progress.
     */
    private long romCleanSize;
    /**
     * Shared by the location permission request and requestStoragePermissions, so both results
     * reach onPermissionsGranted and onPermissionsDenied.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1024;
    /**
     * Passed to WifiSettingsOpener; onActivityResult takes no action for this code.
     */
    private static final int REQUEST_CODE_WIFI_SETTINGS = 555;
    /**
     * Used when opening the system location settings; on return, onActivityResult re-evaluates the
     * Wi-Fi state.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 556;
    // WiFi状态
    private static final int WIFI_STATE_CLOSED = -1;      // WiFi关闭
    private static final int WIFI_STATE_DISCONNECTED = 1; // 去连接WiFi
    private static final int WIFI_STATE_CONNECTED = 3;    // 已连接WiFi
    private static final int WIFI_STATE_NO_LOCATION_PERMISSION = -2; // 未授予位置权限
    private static final int WIFI_STATE_LOCATION_OFF = -3;   // 位置服务未开启
    /**
     * Config group key that updateModuleSwitches reads together with the two module keys below.
     */
    private static final String MODULE_SWITCH = "moduleSwitch";
    private static final String MODULE_PRACTICAL_TOOL = "sygj";
    private static final String MODULE_CLEAN = "qlmk";
    /**
     * Created in initWifiList; refreshWifiList and the connected and disconnected helpers check it
     * for null.
     */
    private WifiListAdapter wifiAdapter;
    /**
     * Starts at 0, which equals none of the WIFI_STATE_* constants, so the not-open panel and
     * handleWifiClick ignore taps until a receiver callback, a permission result or a return from
     * settings assigns a real state.
     */
    private int wifiState = 0;
    /**
     * EasyPermissions.hasPermissions needs every entry granted, so both coarse and fine location
     * are required before the list shows.
     */
    private String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Holds the last enabled flag passed to onWifiStateChanged, not a connection flag; it starts
     * false, and onNetworkConnectionChanged acts only while it is true.
     */
    private boolean wifiConnected;

    /**
     * When permission is missing this only requests it, so the user has to tap again after
     * granting; with permission, WeChat must also be installed before the cleaner opens.
     */
    private void startWeChatClean() {
        Analytics.onEvent("home_page_wechat_clean_click");
        Analytics.onEventByReport("home_page_wechat_clean_click");
        if (lacksStoragePermission()) {
            requestStoragePermissions();
        } else {
            if (WeChatInstallChecker.isInstalled(activity)) {
                startActivity(new Intent(activity, WeChatCleanActivity.class));
            } else {
                ToastUtils.show(activity,"您尚未安装微信");
            }
        }
    }

    /**
     * True when either the external storage read permission or the write permission is missing.
     */
    private boolean lacksStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return !EasyPermissions.hasPermissions(activity, perms);
    }

    /**
     * 耗电 item
     */
    private void refreshBatteryStatus() {
        // When saving is needed, the card shows the count of power-consuming running apps, and the
        // count is also stored under save_power_app_num.
        if (CleanStatus.needSaveBattery(activity)) {
            int appNum = DeviceStatsUtils.getPowerConsumingCount(ConfigUtils.getRunningApps(activity));
            prefs.put("save_power_app_num", appNum);
            // Highlights the digits plus the character after them. For appNum 12 the text is
            // "12个应用耗电" and the span covers indices 0 to 3, which is "12个".
            vptv_battery.setHighlightText(appNum + "个应用耗电", 0, String.valueOf(appNum).length() + 1, "#FF2929");
        } else {
            // The delay is 121000 ms minus the time since the last battery save, so the refresh
            // lands 121 s after that save; a save 30 s ago gives 91000 ms. Task id 600 is the one
            // onEventMainThread maps back to this method.
            TaskScheduler.schedule(600, 121000L - (System.currentTimeMillis() - CleanDataUtils.getBatterySaveTime(activity)));
            // The stored text, defaulting to "30分钟", is appended and highlighted from its first
            // character to the end. With the default, "延长时间30分钟" highlights its last four
            // characters.
            String tag = prefs.getString("save_battery_more_time", "30分钟");
            String text = "延长时间" + tag;
            vptv_battery.setHighlightText(text, text.length() - tag.length(), text.length(), "#00C459");
        }
        // Each refresh method ends with this broadcast, after its preference writes.
        CleanService.sendRefreshBroadcast(activity);
    }

    /**
     * 内存占用item
     */
    private void refreshRamStatus() {
        // The hot branch measures live memory; the cooled branch derives its figure from saved
        // values instead.
        if (CleanStatus.needBoost(activity)) {
            long total = ConfigUtils.getTotalMemory(activity);
            // Used memory over total, truncated to an int: 3 GB used of 4 GB gives 75, shown as
            // "内存占用75%".
            int percent = (int) (((float) ConfigUtils.getUsedMemory(activity) / total) * 100);
            String tag = "内存占用" + percent + "%";
            prefs.put("save_phone_boost_percent", percent);
            prefs.put("notification_boost_present_red", percent);
            // Index 4 skips the four leading characters "内存占用", so only the percentage is colored
            // red.
            vptv_clean_ram.setHighlightText(tag, 4, tag.length(), getString(R.string.color_red));
        } else {
            // Same 121-second timing as the battery card, measured from the last boost time and
            // using task id 602.
            TaskScheduler.schedule(602, 121000L - (System.currentTimeMillis() - CleanDataUtils.getBoostTime(activity)));

            // After a boost, the shown value is the saved percentage minus the boost amount: saved
            // 75 and boost 15 give "内存占用60%". With nothing saved, the base is 20.
            int curPercent = prefs.getInt("save_phone_boost_percent", 20);
            int boost = CleanDataUtils.getBoostPercent(activity);
            String text = "内存占用" + (curPercent - boost + "%");
            vptv_clean_ram.setHighlightText(text, 4, text.length(), getString(R.string.color_green));
        }
        CleanService.sendRefreshBroadcast(activity);
    }

    /**
     * 存储占用item
     */
    private void refreshRomStatus() {
        if (CleanStatus.needCleanJunk(activity)) {
            // romCleanSize is the scan's estimate; before the scan reports, it is 0 and formats as
            // a zero size.
            String cleanSize = ConfigUtils.formatSize(activity, romCleanSize);
            String text = cleanSize + "待清理";
            // Only the formatted size at the front is highlighted red.
            vptv_clean_rom.setHighlightText(text, 0, cleanSize.length(), getString(R.string.color_red));
        } else {
            // Task id 604 and the last junk-clean time give the same 121-second refresh as the
            // other cards.
            TaskScheduler.schedule(604, 121000L - (System.currentTimeMillis() - CleanDataUtils.getJunkCleanTime(activity)));
            long cleanSize = CleanDataUtils.getCleanedSize(activity);
            String text = "已清理" + ConfigUtils.formatSize(activity, cleanSize);
            // Index 3 skips "已清理", so only the cleaned size is green.
            vptv_clean_rom.setHighlightText(text, 3, text.length(), getString(R.string.color_green));
        }
        CleanService.sendRefreshBroadcast(activity);
    }

    /**
     * Sets up the nearby-network list, backed at first by the empty list created here.
     */
    private void initWifiList() {
        wifiList = new ArrayList<>();
        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        wifiAdapter = new WifiListAdapter(activity, wifiList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(wifiAdapter);
        wifiAdapter.setOnWifiItemClickListener(new WifiListAdapter.OnWifiItemClickListener() {
            @Override
            public void onItemClick(WifiItem wifi) {
                Analytics.onEvent("wifi_list_click");
                // Tapping the network already connected does nothing. Tapping any other network
                // marks the connection as manual in AppConfig and opens the password dialog.
                if (!wifi.getSsid().equals(WifiUtils.Companion.getConnectedSsid(activity))) {
                    AppConfig.getInstance().setManualConnect(true);
                    showConnectWifiDialog(wifi);
                }
            }
        });
    }

    private void refreshTemperature() {
        if (CleanStatus.needCooling(activity)) {
            int temp = TemperatureSensor.getInstance().getTemperature();
            // Sensor readings above 48 or below 25 are replaced by a random value from
            // DeviceStatsUtils: 50 is replaced, 40 is kept.
            if (temp > 48 || temp < 25) {
                temp = DeviceStatsUtils.randomTemperature();
            }
            coolingTv.setBackgroundResource(R.drawable.bg_clean_btn_corner_red);
            String text = "温度高达" + temp + "℃";
            // Index 4 skips "温度高达", so the number and ℃ take the serious color. The reading is
            // saved so that the cooled state can show it later.
            coolingTempTv.setText(SpanUtils.colorSpan(text, 4, text.length(), seriousTempColor));
            prefs.put("save_temper_real", temp);
        } else {
            // The last cooling time comes from prefs and is 0 if cooling never ran; task id 601
            // maps back to this method.
            TaskScheduler.schedule(601, 121000L - (System.currentTimeMillis() - prefs.getLong("clean_time_temperature", 0L)));
            // Shows the temperature saved by the hot branch, or 0 if none was ever saved; index 5
            // skips "CPU温度".
            int temp = prefs.getInt("save_temper_real", 0);
            String text = "CPU温度" + temp + "℃";
            coolingTempTv.setText(SpanUtils.colorSpan(text, 5, text.length(), goodTempColor));
            coolingTv.setBackgroundResource(R.drawable.bg_clean_btn_corner);
        }
        CleanService.sendRefreshBroadcast(activity);
    }

    /**
     * Registers one receiver for Wi-Fi state, network state, scan results, connectivity,
     * supplicant and signal broadcasts. Their effects then flow through the listener set below.
     */
    private void registerWifiReceiver() {
        // Several paths call this (view creation, permission grant, settings return), and this
        // check keeps registration to once per fragment instance.
        if (wifiReceiver != null) {
            return;
        }
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        try {
            activity.registerReceiver(wifiReceiver, intentFilter);
        } catch (Exception e) { }
        wifiReceiver.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onWifiStateChanged(boolean enabled) {
                // An enabled report still needs a connection check, and NetworkUtils decides
                // between connected and disconnected; a disabled report means Wi-Fi is off.
                wifiConnected = enabled;
                if (wifiConnected) {
                    if (NetworkUtils.isWifiConnected()) {
                        onWifiConnected();
                    } else {
                        onWifiDisconnected();
                    }
                } else {
                    onWifiOff();
                }
            }

            @Override
            public void onNetworkConnectionChanged(boolean connected) {
                // Connection changes are ignored until the receiver has reported Wi-Fi enabled.
                // After that, both the panel and the list are refreshed.
                if (wifiConnected) {
                    if (connected) {
                        onWifiConnected();
                    } else {
                        onWifiDisconnected();
                    }
                    refreshWifiList();
                }
            }

            @Override
            public void onScanResultsChanged() {
                // New scan results always reload the list, subject to the early returns in
                // refreshWifiList.
                refreshWifiList();
            }
        });
    }
    /**
     * Overrides wifiState only for missing location permission or GPS off. Otherwise it only shows
     * the list and keeps the state set by its caller, which is why onWifiConnected and
     * onWifiDisconnected call it after setting their own state.
     */
    private void updateWifiViewState() {
        if (activity == null) {
            return;
        }
        if (!EasyPermissions.hasPermissions(activity, locationPermissions)) {
            wifiState = WIFI_STATE_NO_LOCATION_PERMISSION;
            tv_wifi_title_status_bottom.setText("WiFi位置权限未开启");
            tv_wifi_tip_bottom.setText("需打开位置权限，才能看到附近WiFi");
            cl_wifi_not_open.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (!isGpsEnabled()) {
            wifiState = WIFI_STATE_LOCATION_OFF;
            // The button is relabelled "立即开启" only when Wi-Fi is not connected; a connected phone
            // keeps its button text even with location off.
            if (!NetworkUtils.isWifiConnected()) {
                tv_open_wifi.setText("立即开启");
            }
            tv_wifi_title_status_bottom.setText("手机位置服务未开启");
            tv_wifi_tip_bottom.setText("需打开位置服务，才能看到附近WiFi");
            cl_wifi_not_open.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            cl_wifi_not_open.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    /**
     * Evaluates in priority order: permission, then GPS, then Wi-Fi enabled and connected, and
     * otherwise off. Example: permission granted, GPS on, Wi-Fi on but not connected gives
     * WIFI_STATE_DISCONNECTED with the button "立即连接".
     */
    private void refreshWifiState() {
        if (!EasyPermissions.hasPermissions(activity, locationPermissions)) {
            wifiState = WIFI_STATE_NO_LOCATION_PERMISSION;
            tv_wifi_title_status_bottom.setText("WiFi位置权限未开启");
            tv_wifi_tip_bottom.setText("需打开位置权限，才能看到附近WiFi");
            cl_wifi_not_open.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (!isGpsEnabled()) {
            wifiState = WIFI_STATE_LOCATION_OFF;
            tv_open_wifi.setText("立即开启");
            tv_wifi_title_status_bottom.setText("手机位置服务未开启");
            tv_wifi_tip_bottom.setText("需打开位置服务，才能看到附近WiFi");
            cl_wifi_not_open.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (NetworkUtils.isWifiEnabled()) {
            if (NetworkUtils.isWifiConnected()) {
                tv_small_wifi_status.setText(WifiUtils.Companion.getConnectedSsid(activity));
                wifiState = WIFI_STATE_CONNECTED;
            } else {
                tv_open_wifi.setText("立即连接");
                wifiState = WIFI_STATE_DISCONNECTED;
            }
            cl_wifi_not_open.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            onWifiOff();
        }
        // Every branch ends with a scan request, including those without permission. Results come
        // back through the receiver's scan callback into refreshWifiList.
        WifiUtils.Companion.startScan(activity);
    }

    /**
     * Below API 23 there is nothing to request. Otherwise only the ungranted ones among write
     * storage and phone state are requested, and the result arrives under
     * REQUEST_CODE_LOCATION_PERMISSION. Callers ignore the return value.
     */
    private boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissionsList = new ArrayList<>();
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionsList.isEmpty()) {
            return true;
        }
        String[] perms = new String[permissionsList.size()];
        permissionsList.toArray(perms);
        requestPermissions(perms, REQUEST_CODE_LOCATION_PERMISSION);
        return false;
    }

    private void scrollToWifiList() {
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        // The list's Y on screen, minus the status bar and a 20 px margin, is used as a relative
        // scroll distance. A list at y 1500 with a 60 px status bar scrolls by 1420, putting its
        // top 20 px below the bar.
        int offsetY = location[1] - ScreenUtils.getStatusBarHeight(activity) - 20;
        nestscroll.smoothScrollBy(0, offsetY);
    }

    // 标记为 0 时只执行一次加速，并写入 1
    private void checkFirstRunFlag() {
        // The flag lives in the default Preferences store, separate from prefs.
        Preferences firstBoostPref = PreferencesProvider.Companion.getDefault();
        int firstBoostFlag = firstBoostPref.getInt("k8037_1", 0);
        if (firstBoostFlag != 0) {
            return;
        }
        // Because the flag is written before the boost starts, later permission results that call
        // this again return at the check above.
        firstBoostPref.putInt("k8037_1", 1);
        startPhoneBoost(true);
    }

    private void startTextPulseAnimation() {
        // Keyframes start and end at 0.9, so the infinite restart loops without a jump. The
        // animator is cancelled in onDestroy, and the one of an earlier view here.
        if (openWifiAnimator != null) {
            openWifiAnimator.cancel();
        }
        // Four keyframes over 500 ms give three segments of about 167 ms each: grow from 0.9 to 1,
        // hold at 1, then shrink back to 0.9.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1, 1, 0.9f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1, 1, 0.9f);
        openWifiAnimator = ObjectAnimator.ofPropertyValuesHolder(tv_open_wifi, pvhX, pvhY);
        openWifiAnimator.setRepeatCount(ValueAnimator.INFINITE);
        openWifiAnimator.setDuration(500);
        openWifiAnimator.start();
    }

    /**
     * Null until the first startTextPulseAnimation; it animates the tv_open_wifi of the view it
     * was started on.
     */
    private ObjectAnimator openWifiAnimator;

    /**
     * A module is shown only when its config value is exactly "1"; null, empty or any other value
     * hides it.
     */
    private void updateModuleSwitches() {
        String practicalToolStatus = ConfigUtils.getConfig(MODULE_SWITCH, MODULE_PRACTICAL_TOOL);
        if (!TextUtils.isEmpty(practicalToolStatus) && "1".equals(practicalToolStatus)) {
            practicalToolSl.setVisibility(View.VISIBLE);
        } else {
            practicalToolSl.setVisibility(View.GONE);
        }
        String cleanModuleStatus = ConfigUtils.getConfig(MODULE_SWITCH, MODULE_CLEAN);
        if (!TextUtils.isEmpty(cleanModuleStatus) && "1".equals(cleanModuleStatus)) {
            cleanSl.setVisibility(View.VISIBLE);
        } else {
            cleanSl.setVisibility(View.GONE);
        }
    }

    /**
     * The scan runs on a plain thread. While the activity is alive, the progress callback sets
     * romCleanSize to total times percent, so the final size is the last value written.
     */
    private void scanAppsInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BN_AppInfo> apps = ConfigUtils.scanApps(activity, new ConfigUtils.ScanProgressListener() {
                        @Override
                        public void onProgress(float percent, long total) {
                            if (isActivityAlive()) {
                                romCleanSize = (long) (total * percent);
                            }
                        }
                    });
                    ((App) activity.getApplication()).setAppInfos(apps);
                    // UI updates and the saved junk size are posted to the main thread, and
                    // skipped if the activity finished in the meantime.
                    activity.runOnUiThread(() -> {
                        if (isActivityAlive()) {
                            refreshRomStatus();
                            CleanDataUtils.saveJunkSize(activity, romCleanSize);
                            CleanService.sendRefreshBroadcast(activity);
                        }
                    });
                } catch (Exception e) {
                    // A scan failure is only printed, and the storage card keeps whatever the
                    // layout shows, since onViewCreated skipped its refresh.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns without change when there is no activity, when called before initWifiList, or when
     * location permission is missing.
     */
    private void refreshWifiList() {
        if (activity == null) {
            return;
        }
        boolean hasLocationPermission = EasyPermissions.hasPermissions(activity, locationPermissions);
        if (wifiAdapter == null || !hasLocationPermission) {
            return;
        }
        if (wifiState == WIFI_STATE_CONNECTED) {
            // The signal icon is updated only in the connected state.
            setWifiLevelIcon(WifiUtils.Companion.getSignalLevel(activity));
        }
        wifiList = new ArrayList<>();
        wifiList.addAll(WifiUtils.Companion.getScanResults(activity));
        LogUtil.d("获取到wifi数量--" + wifiList.size());
        // An empty scan leaves the adapter showing its previous data.
        if (!wifiList.isEmpty()) {
            wifiAdapter.replaceData(wifiList);
        }
    }

    /**
     * Sets wifiState and the labels first; updateWifiViewState may then replace the state with a
     * permission or location state while keeping these labels.
     */
    private void onWifiConnected() {
        Analytics.onEvent("user_wifi_ok");
        wifiState = WIFI_STATE_CONNECTED;
        tv_wifi_title_status.setText("已连接");
        tv_small_wifi_status.setText(WifiUtils.Companion.getConnectedSsid(activity));
        tv_open_wifi.setText("信号增强");
        tvWifiHint.setText("连接成功，安全保护中");
        iv_big_wifi_status.setImageResource(R.drawable.icon_wifi_big_connect);
        updateWifiViewState();
        if (wifiAdapter != null) {
            wifiAdapter.setConnected(true);
        }
    }

    /**
     * Same order as onWifiConnected: state and labels first, then the permission and location
     * checks.
     */
    private void onWifiDisconnected() {
        wifiState = WIFI_STATE_DISCONNECTED;
        tv_wifi_title_status.setText("请连接WiFi");
        tv_small_wifi_status.setText("WiFi未连接");
        tv_open_wifi.setText("立即连接");
        tvWifiHint.setText("请先连接无线网络");
        iv_big_wifi_status.setImageResource(R.drawable.icon_wifi_big_not_connect);
        updateWifiViewState();
        if (wifiAdapter != null) {
            wifiAdapter.setConnected(false);
        }
    }

    /**
     * Unlike the two helpers above, this does not consult permission or GPS; it always shows the
     * not-open panel with the switch message.
     */
    private void onWifiOff() {
        wifiState = WIFI_STATE_CLOSED;
        tv_wifi_title_status.setText("请开启WiFi或授予相关权限");
        tv_small_wifi_status.setText("WiFi未开启");
        tv_open_wifi.setText("立即开启");
        tvWifiHint.setText("请先开启无线网络");
        iv_big_wifi_status.setImageResource(R.drawable.icon_wifi_big_not_open);
        cl_wifi_not_open.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tv_wifi_title_status_bottom.setText("WiFi开关未开启");
        tv_wifi_tip_bottom.setText("需要打开开关，才能看到附近的WiFi");
    }

    private void loadHomeAd() {
        // Passes the ad id together with the container and its shadow wrapper, which AdUtils
        // receives as given.
        AdUtils.showBannerAd(activity, "l205", rlAdTop, adSl);
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off counts as off
     * and gets WIFI_STATE_LOCATION_OFF.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * As in startWeChatClean, a missing permission only triggers a request.
     */
    private void startDeepClean() {
        Analytics.onEvent("home_page_deep_clean_click");
        Analytics.onEventByReport("home_page_deep_clean_click");
        if (lacksStoragePermission()) {
            requestStoragePermissions();
        } else {
            startActivity(new Intent(activity, DeepCleanScanActivity.class));
        }
    }

    /**
     * Opens the temperature scan when cooling is needed, and otherwise the result screen with id
     * 113.
     */
    private void startCooling() {
        if (CleanStatus.needCooling(activity)) {
            Analytics.onEvent("home_page_instant_cooling_false");
            Analytics.onEventByReport("home_page_instant_cooling_false");
            startActivity(new Intent(activity, TemperatureScanActivity.class));
        } else {
            ResultActivity.start(activity, 113);
        }
    }

    /**
     * The entry event is logged on every tap; the scan opens only when saving is needed, and
     * otherwise the result screen with id 112 opens.
     */
    private void startBatterySaving() {
        Analytics.onEntryEvent("phone_save_electricity", "首页超强省电");
        if (CleanStatus.needSaveBattery(activity)) {
            startActivity(BatteryScanActivity.newIntent(activity, false));
            Analytics.onEvent("home_page_power_saving_false");
            Analytics.onEventByReport("home_page_power_saving_false");
        } else {
            ResultActivity.start(activity, 112);
        }
    }

    /**
     * Same pattern: the clean screen when junk cleaning is needed, and otherwise the result screen
     * with id 122.
     */
    private void startPhoneClean() {
        Analytics.onEntryEvent("phone_clean", "首页一键清理");
        if (CleanStatus.needCleanJunk(activity)) {
            PhoneCleanActivity.start(activity);
            Analytics.onEvent("home_page_a_key_to_clean_false");
            Analytics.onEventByReport("home_page_a_key_to_clean_false");
        } else {
            ResultActivity.start(activity, 122);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult main -- " + requestCode);
        switch (requestCode) {
            // No refresh happens here after the Wi-Fi settings screen; a switch change can only
            // reach the panel through the receiver.
            case REQUEST_CODE_WIFI_SETTINGS:
                break;
            // Back from the app settings screen, where the location permission may have been
            // granted: the state is refreshed, as the receiver is usually registered already.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                refreshWifiState();
                registerWifiReceiver();
                break;
            // On return from location settings GPS may now be on, so the state is re-evaluated and
            // the receiver is registered if it is not already.
            case REQUEST_CODE_LOCATION_SETTINGS:
                refreshWifiState();
                registerWifiReceiver();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }

    @OnClick({R.id.deep_clean_tv, R.id.vptv_clean_ram, R.id.vptv_battery,
            R.id.ll_more_wifi, R.id.cooling_tv, R.id.iv_setting, R.id.tv_wifi_turn_on, R.id.cl_wifi_not_open, R.id.tv_open_wifi,
            R.id.vptv_clean_rom, R.id.clean_wechat_tv, R.id.ll_security_check, R.id.ll_network_speed})
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Clicks that arrive after the fragment is no longer alive are dropped.
        if (!FragmentUtils.Companion.isAlive(this)) {
            return;
        }
        switch (view.getId()) {
            case R.id.cl_wifi_not_open:
            case R.id.tv_wifi_turn_on:
                // The panel and its turn-on button act only in the closed, no-permission and
                // location-off states; taps in the disconnected or connected state do nothing.
                if (wifiState == WIFI_STATE_CLOSED) {
                    WifiSettingsOpener.open(activity, REQUEST_CODE_WIFI_SETTINGS);
                } else if (wifiState == WIFI_STATE_NO_LOCATION_PERMISSION) {
                    EasyPermissions.requestPermissions(this, "请允许获取位置信息，否则功能无法正常使用", REQUEST_CODE_LOCATION_PERMISSION, locationPermissions);
                } else if (wifiState == WIFI_STATE_LOCATION_OFF) {
                    Analytics.onEvent("home_page_click_user_positioning");
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                }
                break;
            case R.id.deep_clean_tv:
                startDeepClean();
                break;
            case R.id.cooling_tv:
                startCooling();
                break;
            case R.id.ll_more_wifi:
                Analytics.onEvent("home_page_wifi_more_click");
                Analytics.onEventByReport("home_page_wifi_more_click");
                scrollToWifiList();
                break;
            case R.id.clean_wechat_tv:
                startWeChatClean();
                break;
            case R.id.iv_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.vptv_battery:
                startBatterySaving();
                break;
            case R.id.vptv_clean_ram:
                startPhoneBoost(false);
                break;
            case R.id.vptv_clean_rom:
                startPhoneClean();
                break;
            case R.id.ll_network_speed:
                // With no connection at all, a type-3 hint dialog appears instead of the speed
                // test.
                if (!NetworkUtils.isConnected(activity)) {
                    showHintDialog(3);
                    return;
                }
                Analytics.onEvent("home_page_network_speed_click");
                Analytics.onEventByReport("home_page_network_speed_click");
                startActivity(new Intent(activity, NetSpeedCheckActivity.class));
                break;
            case R.id.ll_security_check:
                // Action id 2 is the safety check; id 1, used below, is the open/connect button.
                handleWifiClick(2);
                break;
            case R.id.tv_open_wifi:
                handleWifiClick(1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // View creation goes through FG_Tab's inflateLayout and setupContentView; the bound fields
        // are first read in onViewCreated.
        View parentView = inflateLayout(R.layout.fragment_home, container);
        return setupContentView(parentView, "");
    }

    @Override
    public void onDestroy() {
        // Runs before onDetach, so activity is still set when the receiver is unregistered.
        super.onDestroy();
        if (wifiReceiver != null) {
            try {
                activity.unregisterReceiver(wifiReceiver);
            } catch (Exception e) { }
        }
        EventBus.getDefault().unregister(this);
        // The view fields are null-checked before their animations are cancelled.
        if (lottieSecurityCheck != null) {
            lottieSecurityCheck.cancelAnimation();
        }
        if (lottieNetworkSpeed != null) {
            lottieNetworkSpeed.cancelAnimation();
        }
        if (openWifiAnimator != null) {
            openWifiAnimator.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, refreshWifiList, updateWifiViewState and isActivityAlive see null and return
        // early.
        activity = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_Clean msg) {
        // Maps the task ids that the refresh methods schedule back to those methods, and ignores
        // any other id. ThreadMode.MAIN delivers on the main thread, so views are updated
        // directly.
        if (msg.taskId == 600) {
            refreshBatteryStatus();
        } else if (msg.taskId == 602) {
            refreshRamStatus();
        } else if (msg.taskId == 604) {
            refreshRomStatus();
        } else if (msg.taskId == 601) {
            refreshTemperature();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Runs after every permission result, whatever the request code, so the one-time boost
        // follows the first answered request.
        checkFirstRunFlag();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus refuses a second register of the same subscriber, so a recreated view checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both Lottie animations loop until onDestroy cancels them.
        lottieSecurityCheck.setAnimation("anim_security_check.json");
        lottieSecurityCheck.setRepeatCount(ValueAnimator.INFINITE);
        lottieSecurityCheck.playAnimation();
        lottieNetworkSpeed.setAnimation("anim_net_speed_check.json");
        lottieNetworkSpeed.setRepeatCount(ValueAnimator.INFINITE);
        lottieNetworkSpeed.playAnimation();

        goodTempColor = ContextCompat.getColor(activity, R.color.ColorGood);
        seriousTempColor = ContextCompat.getColor(activity, R.color.ColorSerious);
        tvPhoneLabel.setText("手机型号：" + Build.MODEL);
        // prefs must exist before the refresh calls below read and write it.
        prefs = new PreferenceStore(activity);
        loadHomeAd();
        // initWifiList runs before registerWifiReceiver so that receiver callbacks find the
        // adapter in place.
        initWifiList();
        registerWifiReceiver();
        refreshBatteryStatus();
        refreshRamStatus();
        refreshTemperature();
        // When junk cleaning is needed, the storage card waits for the background scan to refresh
        // it.
        if (CleanStatus.needCleanJunk(activity)) {
            scanAppsInBackground();
        } else {
            refreshRomStatus();
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WifiUtils.Companion.startScan(activity);
                // The spinner is hidden after 800 ms, whether or not scan results have arrived.
                mSwipeRefreshLayout.postDelayed(() -> {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 800);
            }
        });
        updateModuleSwitches();
        startTextPulseAnimation();
    }

    /**
     * Called from the scan thread and from its posted runnable; true only while an activity is
     * attached and is neither finishing nor destroyed.
     */
    public boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * isNewUser is true only when called from checkFirstRunFlag; taps on the RAM card pass false.
     */
    private void startPhoneBoost(boolean isNewUser) {
        Analytics.onEntryEvent("phone_to_speed_up", "首页一键加速");
        if (CleanStatus.needBoost(activity)) {
            PhoneBoostActivity.start(activity, isNewUser);
            Analytics.onEvent("home_page_push_to_pass_false");
            Analytics.onEventByReport("home_page_push_to_pass_false");
        } else {
            ResultActivity.start(activity, 121);
        }
    }

    // actionId：1 为开启/连接按钮，2 为安全检测
    private void handleWifiClick(int actionId) {
        if (wifiState == WIFI_STATE_CLOSED) {
            if (actionId == 1) {
                WifiSettingsOpener.open(activity, REQUEST_CODE_WIFI_SETTINGS);
                Analytics.onEvent("home_click_open");
            } else {
                showHintDialog(1);
            }
            return;
        }

        // Location off while Wi-Fi is still connected counts as connected: with GPS disabled and
        // an active Wi-Fi link, action 1 still opens the speed scan.
        if (wifiState == WIFI_STATE_CONNECTED || (wifiState == WIFI_STATE_LOCATION_OFF && NetworkUtils.isWifiConnected())) {
            if (actionId == 1) {
                Analytics.onEvent("home_page_wifi_speed_click");
                Analytics.onEventByReport("home_page_wifi_speed_click");
                startActivity(new Intent(activity, NetSpeedScanActivity.class));
            } else if (actionId == 2) {
                startActivity(WifiDetectionActivity.newIntent(activity, false));
                Analytics.onEvent("home_click_open_a_key_test");
                Analytics.onEventByReport("home_click_open_a_key_test");
            }
            return;
        }

        // When disconnected, the button scrolls to the list and the safety check shows a type-2
        // hint.
        if (wifiState == WIFI_STATE_DISCONNECTED) {
            if (actionId == 1) {
                scrollToWifiList();
                return;
            }
            showHintDialog(2);
            return;
        }

        // Both actions handle the remaining two states the same way: request location permission,
        // or open the location settings.
        if (wifiState == WIFI_STATE_NO_LOCATION_PERMISSION) {
            EasyPermissions.requestPermissions(this, "请允许获取位置信息，否则功能无法正常使用", REQUEST_CODE_LOCATION_PERMISSION, locationPermissions);
        } else if (wifiState == WIFI_STATE_LOCATION_OFF) {
            Analytics.onEvent("home_page_click_user_positioning");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
        }
    }

    /**
     * Levels 0 to 4 each pick an icon; any other level leaves the current image unchanged.
     */
    private void setWifiLevelIcon(int level) {
        switch (level) {
            case 0:
                iv_big_wifi_status.setImageResource(R.drawable.icon_wifi_big_not_connect);
                break;
            case 1:
                iv_big_wifi_status.setImageResource(R.drawable.ic_wifi_level_1);
                break;
            case 2:
                iv_big_wifi_status.setImageResource(R.drawable.ic_wifi_level_2);
                break;
            case 3:
                iv_big_wifi_status.setImageResource(R.drawable.ic_wifi_level_3);
                break;
            case 4:
                iv_big_wifi_status.setImageResource(R.drawable.ic_wifi_level_4);
                break;
        }
    }

    /**
     * Types 1 to 3 set the text and the button action; any other type shows the layout's default
     * text with a button that only dismisses. Failures while building or showing are printed, and
     * no dialog appears.
     */
    public void showHintDialog(int type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_home_hint, null);
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogTheme)
                    .setView(view)
                    .create();
            TextView tvDialogHint = view.findViewById(R.id.tv_dialog_hint);
            TextView tvDialogAction = view.findViewById(R.id.tv_dialog_action);

            switch (type) {
                case 1:
                    tvDialogHint.setText("WiFi未开启，请先开启无线网络");
                    tvDialogAction.setText("开启WiFi");
                    break;
                case 2:
                    tvDialogHint.setText("WiFi未连接，请先连接无线网络");
                    tvDialogAction.setText("连接WiFi");
                    break;
                case 3:
                    tvDialogHint.setText("网络连接失败，请检测网络");
                    tvDialogAction.setText("我知道了");
                    break;
            }

            tvDialogAction.setOnClickListener(v -> {
                dialog.dismiss();
                switch (type) {
                    case 1:
                        WifiSettingsOpener.open(activity, REQUEST_CODE_WIFI_SETTINGS);
                        Analytics.onEvent("home_click_open");
                        break;
                    case 2:
                        scrollToWifiList();
                        break;
                    case 3:
                        break;
                }
            });
            // Zero decor padding lets the custom layout reach the window edges.
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = activity;
        }
    }

    /**
     * Back presses and outside touches are disabled, so the connect and cancel buttons are the
     * only ways to close the dialog.
     */
    private void showConnectWifiDialog(WifiItem wifiInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_connect_wifi, null);
        TextView tvConnect = view.findViewById(R.id.tv_connect);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView wifiName = view.findViewById(R.id.tv_wifi_name);
        wifiName.setText(wifiInfo.getSsid());
        TextView wifiLevel = view.findViewById(R.id.tv_wifi_level);
        wifiLevel.setText(wifiLevelText(wifiInfo.getLevel()));
        EditText passwordInput = view.findViewById(R.id.et_password);
        try {
            connectWifiDialog = DialogHelper.with(activity).createDialog(null, null, null, null, null, view, null, null);
            connectWifiDialog.setCancelableOnBack(false);
            connectWifiDialog.setCancelableOnTouchOutside(false);
            connectWifiDialog.setCornerRadius(20.0F).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password only shows a toast and keeps the dialog open. Otherwise
                // WifiUtils connects with the typed password and the dialog closes.
                if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                    WifiUtils.Companion.connect(activity, wifiInfo.getSsid(), passwordInput.getText().toString());
                    connectWifiDialog.dismiss();
                } else {
                    ToastUtils.show(activity, "请输入密码");
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also requests an interstitial ad.
                connectWifiDialog.dismiss();
                AdUtils.showInterstitialAd(activity, "t2001");
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (!FragmentUtils.Companion.isAlive(this)) {
            return;
        }
        refreshWifiState();
        registerWifiReceiver();
        Analytics.onEvent("user_positioning_ok");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!FragmentUtils.Companion.isAlive(this)) {
            return;
        }
        // Only permanently denied permissions lead to the settings dialog, whose return is handled
        // in onActivityResult under DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity).setTitle("权限设置").setRationale("请在权限中打开《位置信息》权限").build().show();
        }
    }

    /**
     * 0, 1 and 2 map to three labels of rising strength; every other value, including negatives,
     * returns "很好".
     */
    private String wifiLevelText(int level) {
        if (level == 0) {
            return "微弱";
        } else if (level == 1) {
            return "一般";
        } else if (level == 2) {
            return "较好";
        } else {
            return "很好";
        }
    }
}
