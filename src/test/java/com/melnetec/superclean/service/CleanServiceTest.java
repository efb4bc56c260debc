/*
 * Runs CleanService the way MainActivity starts it and checks its foreground notification, id
 * 0x112. It checks the labels, the warn or normal icon for each job, and the screen each view
 * opens. A job set done 10 s ago shows normal, and one whose clean_time_ entry is older warns.
 * refresh cancels everything, fires a trigger and idles, so a non-null view proves the service
 * posted again. setUp fakes memory at 75 % used, which appears in the percent label when no stored
 * percent is used.
 */
package com.melnetec.superclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {
    /**
     * The boost, clean, battery and temperature tiles, in the order the expected click strings
     * list them.
     */
    private static final int[] TILES = {R.id.fixed_notif_boost, R.id.fixed_notif_clean, R.id.fixed_notif_battery,
            R.id.fixed_notif_temp};
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final PreferenceStore store = new PreferenceStore(app);
    private CleanService service;

    @Before
    public void setUp() {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4000;
        mem.availMem = 1000; // 75 % used
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
    }

    @After
    public void tearDown() {
        // Every test calls start, so service is set and is destroyed here.
        service.onDestroy();
    }

    /** Job (boost, junk, battery, temperature) done seconds ago. */
    private void done(String job, double seconds) {
        // Stores the job's finish time as now minus the given seconds; for example 119 gives a
        // time 119 000 ms back.
        store.put("clean_time_" + job, System.currentTimeMillis() - (long) (seconds * 1000));
    }

    /** Starts the service the way MainActivity does. */
    private void start() {
        // StartupHelper.start only queues a service intent in Robolectric, so the test takes it
        // and drives create and startCommand with start id 1 itself.
        StartupHelper.start(app, 0);
        service = Robolectric.buildService(CleanService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    private View shown() {
        // Inflates the posted RemoteViews into a throwaway parent so that its views can be read
        // and clicked; null when nothing with that id is posted.
        Notification n = shadowOf(nm).getNotification(0x112);
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /** Clears the shade, runs the trigger: the re-posted views, or null. */
    private View refresh(Runnable trigger) {
        // Cancelling first means shown only finds a notification that the trigger made the service
        // post.
        nm.cancelAll();
        trigger.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private View broadcast() {
        return refresh(() -> CleanService.sendRefreshBroadcast(app));
    }

    private View wifiConnected() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.CONNECTED);
        return refresh(() -> app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info)));
    }

    private static String texts(View v) {
        String s = "";
        for (int id : new int[]{R.id.tv_clean, R.id.tv_desc, R.id.tv_percent}) {
            // Joins the action, description and percent labels, each followed by a bar, so a 45%
            // percent ends the string with 45%|.
            s += ((TextView) v.findViewById(id)).getText() + "|";
        }
        return s;
    }

    /** The boost, clean, battery and temperature icons: warn or normal. */
    private String icons(View v) {
        String s = "";
        for (int id : new int[]{R.id.fixed_notif_boost_circle, R.id.fixed_notif_clean_icon,
                R.id.fixed_notif_battery_icon, R.id.fixed_temp_icon}) {
            // Takes the resource the drawable was made from and keeps the part after its last
            // underscore, the warn or normal suffix the tests compare.
            int res = shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
            s += app.getResources().getResourceEntryName(res).replaceAll(".*_", "") + " ";
        }
        return s.trim();
    }

    /** Clicks each view: the screens opened, with their result type or home extra. */
    private String clicks(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            v.findViewById(id).performClick();
            Intent i = shadowOf(app).getNextStartedActivity();
            // Each entry is the short class name plus any of the three extras that are present,
            // such as ResultActivity 121, and ends with a comma.
            s += i.getComponent().getShortClassName().replaceAll(".*\\.", "");
            for (String key : new String[]{"result_act", "INTENT_EXTRA_PHONE_CLEAN", "INTENT_EXTRA_PHONE_BOOST"}) {
                s += i.hasExtra(key) ? " " + i.getExtras().get(key) : "";
            }
            s += ",";
        }
        return s;
    }

    @Test
    public void foregroundNotificationShowsDueJobs() {
        done("boost", 10);
        CleanDataUtils.saveJunkSize(app, 5_000_000);
        start();
        // The foreground post uses id 0x112 on channel 274.
        assertEquals(0x112, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("274", shadowOf(service).getLastForegroundNotification().getChannelId());
        // The first post already holds the figures, icons and taps.
        View first = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("normal warn warn warn", icons(first));
        assertEquals("ResultActivity 121,", clicks(first, R.id.fixed_notif_boost));

        View v = broadcast(); // as the home screen does
        assertEquals("立即清理|发现" + Formatter.formatFileSize(app, 5_000_000) + "垃圾|45%|", texts(v)); // 60 % of 75 %
        assertEquals("normal warn warn warn", icons(v));
        assertEquals("ResultActivity 121,PhoneCleanActivity,BatteryScanActivity,TemperatureScanActivity,",
                clicks(v, TILES));
        // tv_clean and the green bar each carry a single extra, true and false respectively, and
        // the wifi tile opens MainActivity with none.
        assertEquals("DeepCleanScanActivity,MainActivity true,MainActivity false,MainActivity,", clicks(v,
                R.id.fixed_notif_deep_clean, R.id.tv_clean, R.id.progress_bar_green, R.id.fixed_notif_wifi));
    }

    @Test
    public void doneJobsShowNormalAndOpenResults() {
        done("junk", 10);
        done("battery", 10);
        done("temperature", 10);
        CleanDataUtils.saveJunkSize(app, 5_000_000);
        CleanDataUtils.addCleanedSize(app, 2_000_000);
        // With boost not done recently, this stored red percent is what the percent label shows.
        store.put("notification_boost_present_red", 88);
        start();

        View v = broadcast();
        assertEquals("查看更多|" + Formatter.formatFileSize(app, 2_000_000) + "垃圾已清理|88%|", texts(v));
        // Only boost warns; the done jobs open ResultActivity with their types, and boost opens
        // PhoneBoostActivity.
        assertEquals("warn normal normal normal", icons(v));
        assertEquals("PhoneBoostActivity,ResultActivity 122,ResultActivity 112,ResultActivity 113,",
                clicks(v, TILES));
        assertEquals("MainActivity false,MainActivity true,", clicks(v, R.id.tv_clean, R.id.progress_bar_red));
    }

    @Test
    public void jobFallsDueAfter121SecondsOnTimer() {
        done("boost", 119); // due in 2 s; the timer fires 2 s after that
        store.put("notification_boost_present_green", 11); // 10 or less: 60 % of real use
        start();
        View v = broadcast();
        assertEquals("normal warn warn warn", icons(v));
        assertEquals("立即清理|发现大量垃圾|11%|", texts(v)); // no junk found
        nm.cancelAll();
        // No trigger is sent: the test waits in real time for the service's own timer to post
        // again once the job falls due.
        TestSupport.waitFor(() -> shown() != null);
        // Now every icon warns, and the percent is the real 75 %.
        assertEquals("warn warn warn warn", icons(shown()));
        assertEquals("立即清理|发现大量垃圾|75%|", texts(shown()));
    }

    @Test
    public void eachTriggerRepostsCurrentData() {
        start();
        BusEvent event = new BusEvent();
        // Event 45660001 makes the service post again; 45660002 posts nothing.
        event.what = 45660001;
        assertEquals("立即清理|发现大量垃圾|75%|", texts(refresh(() -> EventBus.getDefault().post(event))));
        event.what = 45660002;
        assertNull(refresh(() -> EventBus.getDefault().post(event)));
        // Each trigger picks up the red percent stored just before it, such as 60 and then 70.
        store.put("notification_boost_present_red", 60);
        assertEquals("立即清理|发现大量垃圾|60%|", texts(broadcast()));
        store.put("notification_boost_present_red", 70);
        View connected = wifiConnected();
        assertEquals("立即清理|发现大量垃圾|70%|", texts(connected));
        // After a Wi-Fi connect, the wifi tile opens WifiDetectionActivity in place of
        // MainActivity.
        assertEquals("WifiDetectionActivity,", clicks(connected, R.id.fixed_notif_wifi));
        assertNull(wifiConnected()); // no change, no re-post
    }
}
