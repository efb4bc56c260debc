/*
 * Builds MainActivity under Robolectric and checks the home screen's items, Wi-Fi panel and entry
 * points: their coloured texts, the screens each click opens and how ET_Clean posts refresh them.
 * setUp resets the AppConfig singleton and a stored key, sets the privacy flag and gives the Wi-Fi
 * manager an empty scan list. Each test then seeds preferences, system services or broadcasts and
 * calls start(), which builds the activity, runs the main looper and clears the intents started on
 * the way. Every test must call start(), as tearDown destroys the controller it sets, and next()
 * reads started screens in order while keeping the last intent for extra checks.
 */
package com.melnetec.superclean.activity.main;

import static android.net.wifi.WifiManager.*;
import static com.melnetec.superclean.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.Settings;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnetec.superclean.TestSupport;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.*;

import app.prefs.PreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Tests pair RED with items still due and GREEN with items done recently.
     */
    private static final int RED = Color.parseColor("#FF2929");
    private static final int GREEN = Color.parseColor("#00C459");
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private SharedPreferences sp;
    private ActivityController<MainActivity> controller;
    private ShadowActivity sa;
    /**
     * Intent last read by next(), so a test can check its extras.
     */
    private Intent last;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Replaces any config a previous test loaded, such as the module switches of
        // entries_andModuleSwitches; tearDown does the same.
        AppConfig.getInstance().update("{}");
        PreferencesProvider.Companion.getDefault().remove("k8037_1");
        sp = app.getSharedPreferences("sugarBean", Context.MODE_PRIVATE);
        sp.edit().putBoolean("AGREE_PRIVATE_FLAG", true).commit();
        // A device gives an empty list, Robolectric null.
        shadowOf(wifi()).setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // controller is set only by start(), so a test that never calls it would fail here with a
        // null pointer.
        controller.pause().stop().destroy();
        AppConfig.getInstance().update("{}");
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        sa = shadowOf(controller.get());
        idle();
        // Drops whatever startup opened, so next() sees only what the test's own actions start.
        sa.clearNextStartedActivities();
    }

    private static void idle() {
        // Runs all main-looper tasks due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void ago(String key, long seconds) {
        // Stores a time seconds in the past: ago(key, 200) writes now minus 200000 ms.
        sp.edit().putLong(key, System.currentTimeMillis() - seconds * 1000).commit();
    }

    private void post(int taskId) {
        // Idles after posting, so whatever the post queued on the main looper has run before the
        // asserts.
        EventBus.getDefault().post(new ET_Clean(taskId));
        idle();
    }

    /** Next started screen's simple name; its intent goes to last. */
    private String next() {
        last = sa.getNextStartedActivity();
        // The greedy .*\\. strips everything up to the last dot, so
        // .activity.boost.PhoneBoostActivity becomes PhoneBoostActivity; null when nothing was
        // started.
        return last == null ? null : last.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private void assertResult(int type) {
        assertEquals("ResultActivity", next());
        assertEquals(type, last.getIntExtra("result_act", 0));
    }

    private void assertWifiSettingsOpened() {
        ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.intent.getAction());
        assertEquals(555, next.requestCode);
    }

    /** The text and its coloured part. */
    private void assertShown(int id, String text, String part, int color) {
        Spanned s = (Spanned) ((TextView) view(id)).getText();
        // Takes only the first ForegroundColorSpan; a text with no span fails with an index error,
        // and a plain String fails the Spanned cast.
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(text, s.toString());
        assertEquals(part, s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        assertEquals(color, span.getForegroundColor());
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void gpsOn() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static NetworkInfo wifiNet(NetworkInfo.State state) {
        // valueOf(state.name()) needs the state name in both enums, as CONNECTED and DISCONNECTED
        // are; the true argument marks the network available.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private void connected() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // HomeNet is the name the panel is expected to show once connected.
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi()).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifiNet(NetworkInfo.State.CONNECTED));
    }

    private void wifiSwitch(int state) {
        // Delivers a Wi-Fi on/off change to receivers the activity registered, then runs what they
        // queued.
        app.sendBroadcast(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, state));
        idle();
    }

    private void batteryTemp(int tenths) {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 500 is 50 °C; being sticky, the broadcast
        // also reaches receivers registered later, as in start().
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void batteryItem() {
        // No process memory under Robolectric, so no app counts as running.
        // Due: saved over 121 s ago.
        ago("clean_time_battery", 200);
        start();
        assertShown(vptv_battery, "0个应用耗电", "0个", RED);
        click(vptv_battery);
        assertEquals("BatteryScanActivity", next());

        ago("clean_time_battery", 10);
        sp.edit().putString("save_battery_more_time", "45分钟").commit();
        post(600);
        assertShown(vptv_battery, "延长时间45分钟", "45分钟", GREEN);
        click(vptv_battery);
        assertResult(112);
    }

    @Test
    public void memoryItem() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GB total and 1 GB free: (4 − 1) / 4 = 75 % used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        start();
        assertShown(vptv_clean_ram, "内存占用75%", "75%", RED);
        click(vptv_clean_ram);
        assertEquals("PhoneBoostActivity", next());

        // The stored 75 minus the 30 boosted.
        ago("clean_time_boost", 10);
        sp.edit().putInt("boost_percent", 30).commit();
        post(602);
        assertShown(vptv_clean_ram, "内存占用45%", "45%", GREEN);
        click(vptv_clean_ram);
        assertResult(121);
    }

    @Test
    public void junkItem_backgroundScan() throws Exception {
        install("com.x.junk");
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.x.junk/cache");
        cache.mkdirs();
        // 3000 bytes in another app's external cache, the size the background scan is expected to
        // store exactly.
        Files.write(new File(cache, "a.tmp").toPath(), new byte[3000]);
        start();
        // The background scan stores junk_size on its own time, so the test waits for the key
        // instead of idling once.
        TestSupport.waitFor(() -> sp.contains("junk_size"));
        assertEquals(3000L, sp.getLong("junk_size", 0));
        // Formatter gives the locale's unit text, so the expectation matches however 3000 bytes is
        // rendered.
        String size = Formatter.formatFileSize(app, 3000);
        assertShown(vptv_clean_rom, size + "待清理", size, RED);
        click(vptv_clean_rom);
        assertEquals("PhoneCleanActivity", next());

        // Not due: under 121 s (with a margin, as the clock is real).
        ago("clean_time_junk", 100);
        sp.edit().putLong("cleaned_size", 5000).commit();
        post(604);
        size = Formatter.formatFileSize(app, 5000);
        // After 604, the item shows the cleaned_size total in GREEN.
        assertShown(vptv_clean_rom, "已清理" + size, size, GREEN);
        click(vptv_clean_rom);
        assertResult(122);
    }

    @Test
    public void temperatureItem() {
        // 50 °C is outside 25..48, so a value from that range is shown instead.
        ago("clean_time_temperature", 150);
        batteryTemp(500);
        start();
        // The pattern accepts 25 to 48: 2[5-9] for 25–29, 3\d for 30–39 and 4[0-8] for 40–48.
        assertTrue(text(cooling_temp_tv).matches("温度高达(2[5-9]|3\\d|4[0-8])℃"));

        batteryTemp(400);
        // 40 °C lies inside the range, so after 601 it is shown as it is, still RED as the stored
        // time is 150 s old.
        post(601);
        assertShown(cooling_temp_tv, "温度高达40℃", "40℃", RED);
        click(cooling_tv);
        assertEquals("TemperatureScanActivity", next());

        ago("clean_time_temperature", 10);
        post(601);
        // With the time 10 s old, the item switches to GREEN and other wording, still 40 °C.
        assertShown(cooling_temp_tv, "CPU温度40℃", "40℃", GREEN);
        click(cooling_tv);
        assertResult(113);
    }

    @Test
    public void wifiPanel_connectedLostAndOff() {
        // Everything the panel reads is in place before start(); the missing-permission test below
        // leaves out only this grant.
        shadowOf(app).grantPermissions(LOCATION);
        gpsOn();
        connected();
        start();
        wifiSwitch(WIFI_STATE_ENABLED);
        assertEquals("HomeNet", text(tv_small_wifi_status));
        click(tv_open_wifi);
        assertEquals("NetSpeedScanActivity", next());
        click(ll_security_check);
        assertEquals("WifiDetectionActivity", next());

        app.sendBroadcast(new Intent(NETWORK_STATE_CHANGED_ACTION)
                .putExtra(EXTRA_NETWORK_INFO, wifiNet(NetworkInfo.State.DISCONNECTED)));
        // A DISCONNECTED network while Wi-Fi stays switched on.
        idle();
        assertEquals("WiFi未连接", text(tv_small_wifi_status));
        click(ll_security_check);
        assertEquals("WiFi未连接，请先连接无线网络", dialogText(tv_dialog_hint));
        // The dialog takes the place of navigation: no screen was started.
        assertNull(next());

        wifiSwitch(WIFI_STATE_DISABLED);
        assertEquals(View.VISIBLE, view(cl_wifi_not_open).getVisibility());
        assertEquals("WiFi开关未开启", text(tv_wifi_title_status_bottom));
        click(tv_open_wifi);
        assertWifiSettingsOpened();
        click(ll_security_check);
        assertEquals("WiFi未开启，请先开启无线网络", dialogText(tv_dialog_hint));
        // The dialog's action closes it and opens the same Wi-Fi settings screen as tv_open_wifi,
        // with request code 555.
        ShadowDialog.getLatestDialog().findViewById(tv_dialog_action).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertWifiSettingsOpened();
    }

    @Test
    public void noLocationPermission_askedThenGrantRefreshesAndBoostsOnce() {
        gpsOn();
        connected();
        start();
        wifiSwitch(WIFI_STATE_ENABLED);
        assertEquals("WiFi位置权限未开启", text(tv_wifi_title_status_bottom));
        click(tv_wifi_turn_on);
        ShadowActivity.PermissionsRequest request = sa.getLastRequestedPermission();
        // Both coarse and fine location, in that order.
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // Clears intents from before the grant, so next() below sees only what the grant triggers.
        sa.clearNextStartedActivities();

        shadowOf(app).grantPermissions(LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED for both; the shadow grant above makes later
        // permission checks agree with this result.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals(View.GONE, view(cl_wifi_not_open).getVisibility());
        assertEquals("PhoneBoostActivity", next());
        assertTrue(last.getBooleanExtra("k474", false));
        // Null shows the grant started PhoneBoostActivity once only.
        assertNull(next());
    }

    @Test
    public void pullToRefreshScanList_connectDialogNeedsPassword() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // HomeNet at -90 dBm and CafeNet at -50 dBm, both WPA2-PSK on 2412 MHz.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "b1", "[WPA2-PSK]", -90, 2412),
                ShadowScanResult.newInstance("CafeNet", "b2", "[WPA2-PSK]", -50, 2412)));
        start();
        SwipeRefreshLayout swipe = view(swipe_refresh);
        RecyclerView list = view(recycler_view);
        // The list stays empty until a refresh, though scan results exist.
        assertEquals(0, list.getAdapter().getItemCount());
        // A pull ends in the layout's listener; it is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first, as a pull would leave it, before the stored listener is
        // called.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(swipe.isRefreshing());
        // Under Robolectric SystemClock.sleep advances the fake clock, so 800 ms pass and the idle
        // runs the delayed end of refreshing.
        SystemClock.sleep(800);
        idle();
        assertFalse(swipe.isRefreshing());

        // Position 0 holds CafeNet, the stronger -50 dBm signal, though it was listed second.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CafeNet", dialogText(tv_wifi_name));
        // Across the screen, as the layout's match_parent asks.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        dialog.findViewById(tv_connect).performClick();
        // With an empty password a toast is shown and the dialog stays open.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(et_password)).setText("secret1");
        dialog.findViewById(tv_connect).performClick();
        assertFalse(dialog.isShowing());
        WifiConfiguration added = wifi().getConfiguredNetworks().get(0);
        // SSID and key are stored in double quotes, the WifiConfiguration form for text values.
        assertEquals("\"CafeNet\"", added.SSID);
        assertEquals("\"secret1\"", added.preSharedKey);
    }

    @Test
    public void entries_andModuleSwitches() {
        // Only the exact "1" shows a card.
        AppConfig.getInstance().update("{\"moduleSwitch\":\"{\\\"sygj\\\":\\\"1\\\",\\\"qlmk\\\":\\\"true\\\"}\"}");
        start();
        assertEquals(View.VISIBLE, view(practical_tool_sl).getVisibility());
        assertEquals(View.GONE, view(clean_sl).getVisibility());
        click(deep_clean_tv);
        // Without storage permission the deep clean entry requests it, WRITE_EXTERNAL_STORAGE
        // first, and opens no screen.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, sa.getLastRequestedPermission().requestedPermissions[0]);
        sa.clearNextStartedActivities();

        // With read and write granted, the same click opens the deep clean scan.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(deep_clean_tv);
        assertEquals("DeepCleanScanActivity", next());
        click(clean_wechat_tv);
        // The toast appears while the checked package is missing; install() adds it for the next
        // click.
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        click(clean_wechat_tv);
        assertEquals("WeChatCleanActivity", next());
        click(iv_setting);
        assertEquals("SettingActivity", next());
        click(ll_network_speed);
        assertEquals("NetSpeedCheckActivity", next());

        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        click(ll_network_speed);
        assertEquals("网络连接失败，请检测网络", dialogText(tv_dialog_hint));
        assertNull(next());
    }
}
