package com.melnetec.superclean.activity.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.MemoryShadow.class)
public class PhoneBoostTest {

    /** Robolectric answers getProcessMemoryInfo with null; here pid n uses n MB. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    /** Collects the ET_Clean task ids posted on the bus. */
    public static class Events {
        final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void on(ET_Clean e) {
            ids.add(e.taskId);
        }
    }

    private final Events events = new Events();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().setRunningAppData(null);
        EventBus.getDefault().register(events);
        // Two running apps of 100 MB and 300 MB out of 4000 MB: 10 %.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
            procs.add(new ActivityManager.RunningAppProcessInfo(pkg, procs.size() * 200 + 100, new String[]{pkg}));
        }
        shadowOf(am).setProcesses(procs);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4000L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment shown(PhoneBoostActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("sugarBean", Context.MODE_PRIVATE);
    }

    /** Job 10: scan -> running apps -> boost button -> boosting -> figures stored, 602 posted, result 121 shown. */
    @Test
    public void boostRunsFromScanToResult() {
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertTrue(shown(a) instanceof PhoneBoostScanFragment);
        idle(2500);
        assertTrue(shown(a) instanceof RunningAppFragment);
        TextView count = a.findViewById(R.id.tv_running_count);
        assertEquals("发现 2 个运行中的应用", count.getText().toString());

        a.findViewById(R.id.tv_boost).performClick();
        idle(100);
        assertTrue(shown(a) instanceof PhoneBoostingFragment);
        assertNotNull(shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        idle(2000);

        assertTrue(prefs().getLong("clean_time_boost", 0) > 0);
        assertEquals(10, prefs().getInt("boost_percent", -1));
        assertEquals(2, prefs().getInt("clean_app_count", -1));
        assertEquals(Arrays.asList(602), events.ids);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(121, next.getIntExtra("result_act", 0));
        assertNull(shadowOf(a).getNextStartedActivity());

        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        idle(100);
        assertEquals("成功清理2款软件", ((TextView) r.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("运行速度已提升 10%", ((TextView) r.findViewById(R.id.tv_speed)).getText().toString());
    }
}
