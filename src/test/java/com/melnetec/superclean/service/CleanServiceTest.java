package com.melnetec.superclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.library_common.util.PreferenceStore;
import com.melnetec.superclean.R;
import com.melnetec.superclean.TestSupport;
import com.melnetec.superclean.activity.battery.BatteryScanActivity;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.activity.cleandeep.DeepCleanScanActivity;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.temperature.TemperatureScanActivity;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.melnetec.superclean.utils.StartupHelper;

import net.common.bus.BusEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private ServiceController<CleanService> service;

    @Before
    public void setUp() {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4000;
        mem.availMem = 1000; // 75 % used
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Stores that a job (boost, junk, battery, temperature) was last done seconds ago. */
    private void done(String job, double seconds) {
        new PreferenceStore(app).put("clean_time_" + job, System.currentTimeMillis() - (long) (seconds * 1000));
    }

    /** Starts the service the way MainActivity does. */
    private CleanService start() {
        StartupHelper.start(app, 0);
        service = Robolectric.buildService(CleanService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        return service.get();
    }

    /** Clears the shade, runs the trigger; the re-posted notification's views, null if none. */
    private View refresh(Runnable trigger) {
        nm.cancelAll();
        trigger.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private View shown() {
        Notification n = shadowOf(nm).getNotification(0x112);
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    private void broadcast() {
        CleanService.sendRefreshBroadcast(app);
    }

    private static void bus(int what) {
        BusEvent e = new BusEvent();
        e.what = what;
        EventBus.getDefault().post(e);
    }

    private void network(NetworkInfo.State state) {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent click(View v, int id, Class<?> screen) {
        v.findViewById(id).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(app, bytes);
    }

    @Test
    public void foregroundNotificationShowsTilesAndOpensScanScreens() {
        done("boost", 10);
        CleanDataUtils.saveJunkSize(app, 5_000_000);
        CleanService s = start();
        assertEquals(0x112, shadowOf(s).getLastForegroundNotificationId());
        assertEquals("274", shadowOf(s).getLastForegroundNotification().getChannelId());

        View v = refresh(this::broadcast); // as the home screen does after the start
        assertEquals("立即清理", text(v, R.id.tv_clean));
        assertEquals("发现" + size(5_000_000) + "垃圾", text(v, R.id.tv_desc));
        assertEquals("45%", text(v, R.id.tv_percent)); // boosted: 60 % of the real 75 %
        assertEquals(R.drawable.icon_fixed_boost_normal, icon(v, R.id.fixed_notif_boost_circle));
        assertEquals(R.drawable.icon_fixed_clean_warn, icon(v, R.id.fixed_notif_clean_icon));
        assertEquals(R.drawable.icon_fixed_battery_warn, icon(v, R.id.fixed_notif_battery_icon));
        assertEquals(R.drawable.icon_fixed_temp_warn, icon(v, R.id.fixed_temp_icon));
        assertEquals(121, click(v, R.id.fixed_notif_boost, ResultActivity.class).getIntExtra("result_act", 0));
        click(v, R.id.fixed_notif_clean, PhoneCleanActivity.class);
        click(v, R.id.fixed_notif_battery, BatteryScanActivity.class);
        click(v, R.id.fixed_notif_temp, TemperatureScanActivity.class);
        click(v, R.id.fixed_notif_deep_clean, DeepCleanScanActivity.class);
        assertEquals(true, click(v, R.id.tv_clean, MainActivity.class).getBooleanExtra("INTENT_EXTRA_PHONE_CLEAN", false));
        assertEquals(false, click(v, R.id.progress_bar_green, MainActivity.class).getBooleanExtra("INTENT_EXTRA_PHONE_BOOST", true));
    }

    @Test
    public void doneJobsShowNormalIconsAndOpenResults() {
        done("junk", 10);
        done("battery", 10);
        done("temperature", 10);
        CleanDataUtils.saveJunkSize(app, 5_000_000);
        CleanDataUtils.addCleanedSize(app, 2_000_000);
        new PreferenceStore(app).put("notification_boost_present_red", 88);
        start();

        View v = refresh(this::broadcast);
        assertEquals("查看更多", text(v, R.id.tv_clean));
        assertEquals(size(2_000_000) + "垃圾已清理", text(v, R.id.tv_desc));
        assertEquals("88%", text(v, R.id.tv_percent));
        assertEquals(View.VISIBLE, v.findViewById(R.id.progress_bar_red).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.progress_bar_green).getVisibility());
        assertEquals(R.drawable.icon_fixed_boost_warn, icon(v, R.id.fixed_notif_boost_circle));
        assertEquals(R.drawable.icon_fixed_clean_normal, icon(v, R.id.fixed_notif_clean_icon));
        assertEquals(R.drawable.icon_fixed_battery_normal, icon(v, R.id.fixed_notif_battery_icon));
        assertEquals(R.drawable.icon_fixed_temp_normal, icon(v, R.id.fixed_temp_icon));
        click(v, R.id.fixed_notif_boost, PhoneBoostActivity.class);
        assertEquals(122, click(v, R.id.fixed_notif_clean, ResultActivity.class).getIntExtra("result_act", 0));
        assertEquals(112, click(v, R.id.fixed_notif_battery, ResultActivity.class).getIntExtra("result_act", 0));
        assertEquals(113, click(v, R.id.fixed_notif_temp, ResultActivity.class).getIntExtra("result_act", 0));
        assertEquals(false, click(v, R.id.tv_clean, MainActivity.class).getBooleanExtra("INTENT_EXTRA_PHONE_CLEAN", true));
        assertEquals(true, click(v, R.id.progress_bar_red, MainActivity.class).getBooleanExtra("INTENT_EXTRA_PHONE_BOOST", false));
    }

    @Test
    public void jobIsDueAfter121SecondsAndLowBoostFiguresFallBack() {
        done("boost", 100);
        new PreferenceStore(app).put("notification_boost_present_green", 10);
        start();
        View v = refresh(this::broadcast);
        assertEquals(R.drawable.icon_fixed_boost_normal, icon(v, R.id.fixed_notif_boost_circle));
        assertEquals("45%", text(v, R.id.tv_percent)); // 10 or less: 60 % of real use

        new PreferenceStore(app).put("notification_boost_present_green", 11);
        assertEquals("11%", text(refresh(this::broadcast), R.id.tv_percent));

        done("boost", 130);
        v = refresh(this::broadcast);
        assertEquals(R.drawable.icon_fixed_boost_warn, icon(v, R.id.fixed_notif_boost_circle));
        assertEquals("75%", text(v, R.id.tv_percent));
    }

    @Test
    public void eachTriggerRepostsCurrentData() {
        start();
        assertEquals("发现大量垃圾", text(refresh(() -> bus(45660001)), R.id.tv_desc)); // no junk found
        assertNull(refresh(() -> bus(45660002)));

        CleanDataUtils.saveJunkSize(app, 3_000_000);
        assertEquals("发现" + size(3_000_000) + "垃圾", text(refresh(this::broadcast), R.id.tv_desc));

        CleanDataUtils.saveJunkSize(app, 7_000_000);
        assertEquals("发现" + size(7_000_000) + "垃圾",
                text(refresh(() -> network(NetworkInfo.State.CONNECTED)), R.id.tv_desc));
        assertNull(refresh(() -> network(NetworkInfo.State.CONNECTED))); // no change, no re-post
        assertEquals("发现" + size(7_000_000) + "垃圾", text(refresh(() -> app.sendBroadcast(
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED))), R.id.tv_desc));
    }

    @Test
    public void timerRefreshesWhenRecentBoostFallsDue() {
        done("boost", 120.5); // due in 0.5 s; the timer fires 2 s after that
        start();
        nm.cancelAll();
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(0x112) != null);
        assertEquals(R.drawable.icon_fixed_boost_warn, icon(shown(), R.id.fixed_notif_boost_circle));
    }
}
