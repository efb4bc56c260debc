/*
 * Drives the phone boost flow under Robolectric and checks the fragment sequence, the stored
 * figures, the posted ET_Clean ids and the result screen that follows. setUp installs two packages
 * and gives them running processes whose pids double as their memory in MB through MemoryShadow,
 * then sets total memory, so the boost percentage is a fixed number. The choreographer is paused,
 * so each test moves time only through idle. runningApps brings a PhoneBoostActivity up to its
 * running-app list before a test acts. The Events subscriber is registered in setUp and
 * unregistered in tearDown, so events.ids holds only the current test's posts.
 */
package com.melnetec.superclean.activity.boost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.MemoryShadow.class)
public class PhoneBoostTest {

    /** Robolectric gives getProcessMemoryInfo null; here pid n uses n MB. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo m = new Debug.MemoryInfo();
            // otherPss is in KB, so pid 100 gives 102400 KB, which is 100 MB; only pids[0] is
            // read, and a one-element array is returned.
            m.otherPss = pids[0] * 1024;
            return new Debug.MemoryInfo[]{m};
        }
    }

    /** ET_Clean task ids posted (NetSpeedTest uses it too). */
    public static class Events {
        /**
         * Filled in posting order; tests compare it with List.of, so both the ids and their count
         * are checked.
         */
        public final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void on(ET_Clean e) {
            ids.add(e.taskId);
        }
    }

    private final Events events = new Events();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = app.getSystemService(ActivityManager.class);

    @Before
    public void setUp() throws Exception {
        // ButterKnife re-enables clicks by a looper post an earlier test may have dropped.
        Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
        // Resets the running-app data on the AppConfig singleton, which outlives each test, before
        // any activity is built.
        AppConfig.getInstance().setRunningAppData(null);
        EventBus.getDefault().register(events);
        // Frames run only when idled: timings hold, endless animations stop.
        ShadowChoreographer.setPaused(true);
        // Two running apps of 100 MB and 300 MB out of 4000 MB: 10 %.
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (String pkg : new String[]{"p.one", "p.two"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
            // procs.size() is 0 for the first package and 1 for the second, so the pids are 100
            // and 300, the sizes above once MemoryShadow reads them.
            procs.add(new ActivityManager.RunningAppProcessInfo(pkg, procs.size() * 200 + 100, new String[]{pkg}));
        }
        shadowOf(am).setProcesses(procs);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 4000L << 20 is 4000 MB in bytes, 4000 × 1048576.
        mi.totalMem = 4000L << 20;
        shadowOf(am).setMemoryInfo(mi);
    }

    @After
    public void tearDown() {
        // Keeps EventBus.getDefault(), shared across tests, from holding this test's subscriber.
        EventBus.getDefault().unregister(events);
    }

    /** One frame per idleFor while paused: 16 ms steps. */
    public static void idle(long ms) {
        // Rounds up to whole 16 ms frames: idle(100) runs 7 frames, 112 ms, and idle(2000) runs
        // 125 frames, exactly 2000 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment shown(PhoneBoostActivity a) {
        // The fragment now in frame_content tells which stage of the flow is on screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("sugarBean", 0);
    }

    private PhoneBoostActivity runningApps(Intent intent) {
        // setup() runs create, start and resume; with frames paused nothing moves until idle is
        // called.
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
        idle(2000);
        assertTrue(shown(a) instanceof PhoneBoostScanFragment);
        // idle(500) runs 32 frames, 512 ms, after which the running-app list is expected in place
        // of the scan.
        idle(500);
        assertTrue(shown(a) instanceof RunningAppFragment);
        return a;
    }

    /** Jobs 10, 15: scan, list, button (apps stopped), boosting; figures stored, 602 posted, result 121 shows them. */
    @Test
    public void boostRunsFromScanToResult() {
        PhoneBoostActivity a = runningApps(null);
        // The count 2 matches the two processes set up in setUp.
        assertEquals("发现 2 个运行中的应用", text(a, R.id.tv_running_count));
        a.findViewById(R.id.tv_boost).performClick();
        idle(100);
        assertTrue(shown(a) instanceof PhoneBoostingFragment);
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so p.two
        // means the stop reached the last listed app.
        assertEquals("p.two", shadowOf(am).getBackgroundPackage());
        // peek leaves the queue as it is: 112 ms after the click, no result screen may have been
        // started yet.
        assertNull(shadowOf(a).peekNextStartedActivity());
        // 1008 ms more, 63 frames, lets the boosting stage finish.
        idle(1000);

        assertTrue(prefs().getLong("clean_time_boost", 0) > 0);
        assertEquals(10, prefs().getInt("boost_percent", -1));
        assertEquals(2, prefs().getInt("clean_app_count", -1));
        assertEquals(List.of(602), events.ids);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(121, next.getIntExtra("result_act", 0));
        // A second null shows the result screen was started only once.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Built from the same intent, the result screen is checked against the figures stored
        // above: 2 apps and 10 %.
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        assertEquals(View.GONE, r.findViewById(R.id.toolbar).getVisibility());
        assertEquals("成功清理2款软件", text(r, R.id.tv_size));
        assertEquals("运行速度已提升 10%", text(r, R.id.tv_speed));
        r.findViewById(R.id.tv_btn).performClick();
        assertEquals("立即清理", ShadowToast.getTextOfLatestToast());
        // One frame lets ButterKnife's looper post run, re-enabling clicks before the back button
        // below is clicked.
        idle(16);
        // The result page's back closes a PhoneBoostActivity host.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, PhoneBoostResultFragment.newInstance()).commitNow();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** With no apps to stop, the boost still opens its result page, once. */
    @Test
    public void emptyListOpensResultOnce() {
        // Replaces the two processes from setUp before the activity is built, so the list is
        // empty.
        shadowOf(am).setProcesses(new ArrayList<>());
        PhoneBoostActivity a = runningApps(null);
        a.findViewById(R.id.tv_boost).performClick();
        idle(500);
        assertEquals(121, shadowOf(a).getNextStartedActivity().getIntExtra("result_act", 0));
        // Null here means the empty boost did not start a second result screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Back on the list asks: tv_ok stops the apps and boosts on (new user: no boost time), tv_cancel leaves; elsewhere back closes. */
    @Test
    public void backOnRunningAppsAsksFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start(host, true) records its intent on the host's shadow, and runningApps builds the
        // activity from that intent.
        PhoneBoostActivity.start(host, true);
        PhoneBoostActivity a = runningApps(shadowOf(host).getNextStartedActivity());
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog can be closed neither by back nor by touching outside it.
        assertFalse(shadowOf(d).isCancelable() || shadowOf(d).isCancelableOnTouchOutside());
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals("p.two", shadowOf(am).getBackgroundPackage());
        // 1104 ms, 69 frames, covers the boost that tv_ok starts.
        idle(1100);
        assertFalse(d.isShowing() || a.isFinishing());
        // 0 is the default, so clean_time_boost was not written on this path, unlike in the plain
        // boost.
        assertEquals(0, prefs().getLong("clean_time_boost", 0));
        assertEquals(2, prefs().getInt("clean_app_count", -1));
        assertEquals(121, shadowOf(a).getNextStartedActivity().getIntExtra("result_act", 0));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Same dialog object: the second back finished the activity without asking again.
        assertSame(d, ShadowDialog.getLatestDialog());

        // A second activity, built without the start flag, covers the cancel path.
        PhoneBoostActivity b = runningApps(null);
        b.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_cancel).performClick();
        assertTrue(b.isFinishing());
        assertFalse(d.isShowing());
    }
}
