package com.melnetec.superclean.activity.main;

import static android.net.wifi.WifiManager.EXTRA_WIFI_STATE;
import static android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.battery.BatteryScanActivity;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.activity.cleandeep.DeepCleanScanActivity;
import com.melnetec.superclean.activity.netspeed.NetSpeedCheckActivity;
import com.melnetec.superclean.activity.netspeed.NetSpeedScanActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.setting.SettingActivity;
import com.melnetec.superclean.activity.temperature.TemperatureScanActivity;
import com.melnetec.superclean.activity.wechat.WeChatCleanActivity;
import com.melnetec.superclean.activity.wifi.WifiDetectionActivity;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import app.prefs.PreferencesProvider;
import com.melnetec.superclean.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final int RED = Color.parseColor("#FF2929");
    private static final int GREEN = Color.parseColor("#00C459");
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private SharedPreferences sp;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().update("{}");
        PreferencesProvider.Companion.getDefault().remove("k8037_1");
        sp = app.getSharedPreferences("sugarBean", Context.MODE_PRIVATE);
        sp.edit().putBoolean("AGREE_PRIVATE_FLAG", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppConfig.getInstance().update("{}");
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void ago(String key, long seconds) {
        sp.edit().putLong(key, System.currentTimeMillis() - seconds * 1000).commit();
    }

    private void post(int taskId) {
        EventBus.getDefault().post(new ET_Clean(taskId));
        idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void assertStarted(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private void assertResult(int type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("result_act", 0));
    }

    private void assertWifiSettingsOpened() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.intent.getAction());
        assertEquals(555, next.requestCode);
    }

    /** The coloured part of the item's text, after checking its colour. */
    private String colored(int id, int color) {
        Spanned s = (Spanned) ((TextView) view(id)).getText();
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(color, span.getForegroundColor());
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    private String hintDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** Location granted and GPS on, so the Wi-Fi panel shows the Wi-Fi state itself. */
    private void locationReady() {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Connected to Wi-Fi "HomeNet". */
    private void wifiConnectedTo() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi()).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void wifiSwitch(int state) {
        broadcast(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, state));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void batteryItem_countsRunningAppsWhenDue_elseShowsExtraTime_andOpensItsScreen() {
        install("com.example.a");
        install("com.example.b");
        ActivityManager.RunningAppProcessInfo a = new ActivityManager.RunningAppProcessInfo("a", 11, new String[]{"com.example.a"});
        ActivityManager.RunningAppProcessInfo b = new ActivityManager.RunningAppProcessInfo("b", 12, new String[]{"com.example.b"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(a, b));
        start();
        assertEquals("2个应用耗电", text(R.id.vptv_battery));
        assertEquals("2个", colored(R.id.vptv_battery, RED));
        assertEquals(2, sp.getInt("save_power_app_num", 0));
        click(R.id.vptv_battery);
        assertStarted(BatteryScanActivity.class);

        ago("clean_time_battery", 10);
        sp.edit().putString("save_battery_more_time", "45分钟").commit();
        post(600);
        assertEquals("延长时间45分钟", text(R.id.vptv_battery));
        assertEquals("45分钟", colored(R.id.vptv_battery, GREEN));
        click(R.id.vptv_battery);
        assertResult(112);
    }

    @Test
    public void memoryItem_showsUsedPercentWhenDue_elseBoostedPercent_andOpensItsScreen() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        start();
        assertEquals("内存占用75%", text(R.id.vptv_clean_ram));
        assertEquals("75%", colored(R.id.vptv_clean_ram, RED));
        assertEquals(75, sp.getInt("save_phone_boost_percent", 0));
        assertEquals(75, sp.getInt("notification_boost_present_red", 0));
        click(R.id.vptv_clean_ram);
        assertStarted(PhoneBoostActivity.class);

        ago("clean_time_boost", 10);
        sp.edit().putInt("boost_percent", 30).commit();
        post(602);
        assertEquals("内存占用45%", text(R.id.vptv_clean_ram));
        assertEquals("45%", colored(R.id.vptv_clean_ram, GREEN));
        click(R.id.vptv_clean_ram);
        assertResult(121);
    }

    @Test
    public void junkItem_backgroundScanStoresAndShowsJunk_elseShowsCleaned_andOpensItsScreen() throws Exception {
        install("com.example.junk");
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.junk/cache");
        assertTrue(cache.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a.tmp"))) {
            out.write(new byte[3000]);
        }
        start();
        TestSupport.waitFor(() -> sp.contains("junk_size"));
        assertEquals(3000L, sp.getLong("junk_size", 0));
        String size = Formatter.formatFileSize(app, 3000);
        assertEquals(size + "待清理", text(R.id.vptv_clean_rom));
        assertEquals(size, colored(R.id.vptv_clean_rom, RED));
        click(R.id.vptv_clean_rom);
        Intent clean = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneCleanActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals(3000L, clean.getLongExtra("junk_size", 0));

        ago("clean_time_junk", 10);
        sp.edit().putLong("cleaned_size", 5000).commit();
        post(604);
        assertEquals("已清理" + Formatter.formatFileSize(app, 5000), text(R.id.vptv_clean_rom));
        assertEquals(Formatter.formatFileSize(app, 5000), colored(R.id.vptv_clean_rom, GREEN));
        click(R.id.vptv_clean_rom);
        assertResult(122);
    }

    @Test
    public void temperatureItem_showsPlausibleBatteryTempWhenDue_elseStoredTemp_andOpensItsScreen() {
        // 50 °C is outside 25..48, so a stand-in value from that range is shown instead.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 500));
        start();
        int shown = sp.getInt("save_temper_real", 0);
        assertTrue("shown " + shown, shown >= 25 && shown <= 48);
        assertEquals("温度高达" + shown + "℃", text(R.id.cooling_temp_tv));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
        post(601);
        assertEquals("温度高达40℃", text(R.id.cooling_temp_tv));
        assertEquals("40℃", colored(R.id.cooling_temp_tv, RED));
        click(R.id.cooling_tv);
        assertStarted(TemperatureScanActivity.class);

        ago("clean_time_temperature", 10);
        post(601);
        assertEquals("CPU温度40℃", text(R.id.cooling_temp_tv));
        assertEquals("40℃", colored(R.id.cooling_temp_tv, GREEN));
        click(R.id.cooling_tv);
        assertResult(113);
    }

    @Test
    public void items_areDueOnlyAfterMoreThan121Seconds() {
        ago("clean_time_battery", 200);
        ago("clean_time_boost", 10);
        ago("clean_time_junk", 120);
        ago("clean_time_temperature", 122);
        start();
        assertTrue(text(R.id.vptv_battery).endsWith("个应用耗电"));
        assertEquals("内存占用20%", text(R.id.vptv_clean_ram));
        assertTrue(text(R.id.vptv_clean_rom).startsWith("已清理"));
        assertTrue(text(R.id.cooling_temp_tv).startsWith("温度高达"));
    }

    @Test
    public void wifiOff_showsNotOpenPanel_andButtonsOpenWifiSettings() {
        locationReady();
        start();
        wifiSwitch(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(View.VISIBLE, view(R.id.cl_wifi_not_open).getVisibility());
        assertEquals(View.GONE, view(R.id.recycler_view).getVisibility());
        assertEquals("WiFi未开启", text(R.id.tv_small_wifi_status));
        assertEquals("WiFi开关未开启", text(R.id.tv_wifi_title_status_bottom));
        click(R.id.tv_open_wifi);
        assertWifiSettingsOpened();
        click(R.id.tv_wifi_turn_on);
        assertWifiSettingsOpened();
        click(R.id.ll_security_check);
        assertEquals("WiFi未开启，请先开启无线网络", hintDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_action).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertWifiSettingsOpened();
    }

    @Test
    public void wifiConnectedThenLost_switchesPanelAndEntries() {
        locationReady();
        wifiConnectedTo();
        start();
        wifiSwitch(WifiManager.WIFI_STATE_ENABLED);
        assertEquals("已连接", text(R.id.tv_wifi_title_status));
        assertEquals("HomeNet", text(R.id.tv_small_wifi_status));
        assertEquals("信号增强", text(R.id.tv_open_wifi));
        assertEquals(View.GONE, view(R.id.cl_wifi_not_open).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.recycler_view).getVisibility());
        click(R.id.tv_open_wifi);
        assertStarted(NetSpeedScanActivity.class);
        click(R.id.ll_security_check);
        assertStarted(WifiDetectionActivity.class);

        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        assertEquals("请连接WiFi", text(R.id.tv_wifi_title_status));
        assertEquals("WiFi未连接", text(R.id.tv_small_wifi_status));
        assertEquals("立即连接", text(R.id.tv_open_wifi));
        click(R.id.ll_security_check);
        assertEquals("WiFi未连接，请先连接无线网络", hintDialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiWithoutLocationPermission_asksForIt_andGrantRefreshesPanelAndBoostsOnce() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifiConnectedTo();
        start();
        wifiSwitch(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(View.VISIBLE, view(R.id.cl_wifi_not_open).getVisibility());
        assertEquals("WiFi位置权限未开启", text(R.id.tv_wifi_title_status_bottom));
        click(R.id.tv_wifi_turn_on);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals(View.GONE, view(R.id.cl_wifi_not_open).getVisibility());
        assertEquals("HomeNet", text(R.id.tv_small_wifi_status));
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("k474", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanList_showsNetworks_andConnectDialogNeedsPassword() {
        locationReady();
        wifiConnectedTo();
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK]", -90, 2412),
                ShadowScanResult.newInstance("CafeNet", "00:00:00:00:00:02", "[WPA2-PSK]", -50, 2437)));
        start();
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        RecyclerView list = view(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getAdapter().getItemCount());
        View cafe = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("CafeNet", ((TextView) cafe.findViewById(R.id.tv_wifi_ssid)).getText().toString());

        // The network already connected opens no dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        cafe.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CafeNet", ((TextView) dialog.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("很好", ((TextView) dialog.findViewById(R.id.tv_wifi_level)).getText().toString());
        dialog.findViewById(R.id.tv_connect).performClick();
        idle();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret123");
        dialog.findViewById(R.id.tv_connect).performClick();
        idle();
        assertFalse(dialog.isShowing());
        WifiConfiguration added = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"CafeNet\"", added.SSID);
        assertEquals("\"secret123\"", added.preSharedKey);
    }

    @Test
    public void pullToRefresh_scansAndStopsSpinnerAfter800ms() throws Exception {
        locationReady();
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CafeNet", "00:00:00:00:00:02", "[WPA2-PSK]", -50, 2437)));
        start();
        SwipeRefreshLayout swipe = view(R.id.swipe_refresh);
        RecyclerView list = view(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        // The pull gesture ends in the layout's listener; it is called directly here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void storageEntries_askPermission_thenOpenDeepClean_andWeChatCleanOnlyWhenInstalled() {
        start();
        click(R.id.deep_clean_tv);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.deep_clean_tv);
        assertStarted(DeepCleanScanActivity.class);
        click(R.id.clean_wechat_tv);
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        install("com.tencent.mm");
        click(R.id.clean_wechat_tv);
        assertStarted(WeChatCleanActivity.class);
    }

    @Test
    public void speedTest_needsNetwork_settingsOpens() {
        start();
        click(R.id.ll_network_speed);
        assertStarted(NetSpeedCheckActivity.class);
        click(R.id.iv_setting);
        assertStarted(SettingActivity.class);

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.ll_network_speed);
        assertEquals("网络连接失败，请检测网络", hintDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_action).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moduleSwitches_onlyExactOneShowsACard() {
        AppConfig.getInstance().update("{\"moduleSwitch\":\"{\\\"sygj\\\":\\\"1\\\",\\\"qlmk\\\":\\\"true\\\"}\"}");
        start();
        assertEquals(View.VISIBLE, view(R.id.practical_tool_sl).getVisibility());
        assertEquals(View.GONE, view(R.id.clean_sl).getVisibility());
    }
}
