/*
 * Tests the network speed screens against the local AppServer on port 8089. The speed check
 * downloads and hands its average to NetSpeedCheckResultActivity, and a server answering 503 leads
 * to a 0 result. The result screen picks its hint, its action and the next screen from the speed.
 * The signal boost scan runs a timed dial, posts an EventBus event, stores a time and starts a
 * screen with result_act 114. Every test starts a fresh server, and the server is stopped
 * afterwards so the port can be reused.
 */
package com.melnetec.superclean.activity.netspeed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.melnetec.superclean.R;
import com.melnetec.superclean.TestSupport;
import com.melnetec.superclean.activity.boost.PhoneBoostTest;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.activity.result.ResultActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedTest {

    /**
     * The hint the result screen shows for speeds of 1 and 0.5 MB/s; two cases of
     * resultBranchesOnSpeed share it.
     */
    private static final String SLOW = "网速较慢，建议增强WiFi信号";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles until a next screen starts (HTTP runs off the main thread). */
    private static Intent waitForNext(Activity a) throws InterruptedException {
        // Polls at most 300 rounds of 50 ms, about 15 s of real time, and idles the main looper
        // each round so that callbacks posted by the HTTP threads run. Peeking leaves the intent
        // in place for getNextStartedActivity to take; on timeout the result is null.
        for (int i = 0; i < 300 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 11: signature, OSS download, live speed, then the result with the average. */
    @Test
    public void speedTestDownloadsAndOpensResult() throws Exception {
        NetSpeedCheckActivity a = Robolectric.buildActivity(NetSpeedCheckActivity.class).setup().get();
        Intent next = waitForNext(a);
        // The live label must show digits, a dot, digits and MB/S, such as 3.42MB/S.
        assertTrue(text(a, R.id.tv_net_speed).matches("\\d+\\.\\d+MB/S"));
        assertEquals(NetSpeedCheckResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getFloatExtra("downLoadSpeed", 0) > 0);
        assertTrue(a.isFinishing());
    }

    /** Finds 3, 5: a refused signature ends the test at 0; a test left midway leaves no samples to it. */
    @Test
    public void refusedSignatureEndsAtZero() throws Exception {
        // Waits for a live reading so that the first check is really in progress when it is
        // destroyed.
        ActivityController<NetSpeedCheckActivity> left = Robolectric.buildActivity(NetSpeedCheckActivity.class).setup();
        TestSupport.waitFor(() -> text(left.get(), R.id.tv_net_speed).matches("\\d+\\.\\d+MB/S"));
        left.pause().stop().destroy();
        // Frees the port and binds a plain HttpServer there that answers every path with 503 and
        // no body (length -1).
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        refusing.start();
        try {
            NetSpeedCheckActivity a = Robolectric.buildActivity(NetSpeedCheckActivity.class).setup().get();
            // The default of -1 makes a missing extra fail, so the 0 must come from the activity;
            // a delta of 0 demands exactly 0.
            assertEquals(0f, waitForNext(a).getFloatExtra("downLoadSpeed", -1), 0);
        } finally {
            // stop(0) releases the port at once even when the assertion fails, so later tests can
            // start the AppServer.
            refusing.stop(0);
        }
    }

    /**
     * Opens the result screen with the given speed and checks its labels. The speed label is the
     * float's string plus MB/S, so 2.5f gives 2.5MB/S and 1f gives 1.0MB/S. It then clicks id and
     * returns the screen started, after checking the click finished the result screen.
     */
    private static Intent click(float speed, int id, String hint, String action) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NetSpeedCheckResultActivity.class);
        Activity a = Robolectric.buildActivity(NetSpeedCheckResultActivity.class, i.putExtra("downLoadSpeed", speed)).setup().get();
        assertEquals(speed + "MB/S", text(a, R.id.tv_result_speed));
        assertEquals(hint, text(a, R.id.tv_result_hint));
        assertEquals(action, text(a, R.id.tv_action));
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    /** Result: over 1 MB/s video (MainActivity, flag 2), else signal boost; retest opens the test. */
    @Test
    public void resultBranchesOnSpeed() {
        // 2.5 MB/s leads to MainActivity with flag 2, the value MainActivityTest maps to the video
        // tab, and CLEAR_TOP set.
        Intent video = click(2.5f, R.id.tv_action, "网速很快，看视频非常流畅", "去看视频");
        assertEquals(MainActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(2, video.getIntExtra("flag", 0));
        assertTrue((video.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(NetSpeedScanActivity.class.getName(),
                click(1f, R.id.tv_action, SLOW, "增强信号").getComponent().getClassName());
        assertEquals(NetSpeedCheckActivity.class.getName(),
                click(0.5f, R.id.tv_reset_speed_check, SLOW, "增强信号").getComponent().getClassName());
    }

    /** Job 12: the dial runs 3 s from the Wi-Fi link speed, then 606 is posted once, the time stored and result 114 opened. */
    @Test
    public void signalBoostPostsAndOpensResult() {
        // Fakes a connected Wi-Fi with a link speed of 72, from which the scan starts; the label
        // later shows 73.0Mbps.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Collects posted EventBus ids with PhoneBoostTest's subscriber.
        PhoneBoostTest.Events events = new PhoneBoostTest.Events();
        EventBus.getDefault().register(events);
        // Frames are paused, so the dial moves only as PhoneBoostTest.idle advances the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<NetSpeedScanActivity> c = Robolectric.buildActivity(NetSpeedScanActivity.class).setup();
        NetSpeedScanActivity a = c.get();
        // At 1.5 s nothing has been posted or started; after 1.7 s more, 3.2 s in all, the 3 s
        // dial has ended.
        PhoneBoostTest.idle(1500);
        assertTrue(events.ids.isEmpty());
        assertNull(shadowOf(a).peekNextStartedActivity());
        PhoneBoostTest.idle(1700);
        assertEquals("30%", text(a, R.id.tv_net_percent));
        assertEquals("现在网速73.0Mbps", text(a, R.id.tv_net_speed));
        // Exactly one 606 event, a stored time and one started screen, checked by the second
        // getNextStartedActivity returning null.
        assertEquals(List.of(606), events.ids);
        assertTrue(a.getSharedPreferences("sugarBean", 0).getLong("clean_time_net_speed", 0) > 0);
        assertEquals(114, shadowOf(a).getNextStartedActivity().getIntExtra("result_act", 0));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Coming back from the result closes the screen.
        c.pause().stop().restart();
        assertTrue(a.isFinishing());
        // EventBus.getDefault is shared across tests, so the subscriber is removed here.
        EventBus.getDefault().unregister(events);
    }
}
