/*
 * Runs the junk-clean and battery-scan screens under Robolectric with paused frames, moving time
 * in 16 ms steps and checking what each screen writes to the sugarBean preferences, which ET_Clean
 * ids it posts and which result screen it opens. Screens are started through the application
 * context, so startNext takes the intent from the application's shadow, checks its target class
 * and builds the activity from it. The test class itself is the EventBus subscriber, registered
 * before and unregistered after each test.
 */
package com.melnetec.superclean.activity.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.melnetec.superclean.activity.battery.BatteryScanActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The scan screens that the home items and the notification open. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sugarBean", 0);
    /**
     * ET_Clean task ids in posting order, fresh for each test instance.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onClean(ET_Clean event) {
        posted.add(event.taskId);
    }

    @Before
    public void register() {
        // Frames then come only with the time that the test lets pass.
        ShadowChoreographer.setPaused(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private <T extends Activity> ActivityController<T> startNext(Class<T> expected) {
        // Pops the oldest unread intent started through the application; a null here would fail on
        // getComponent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() drives the activity to resumed; after that, time moves only through run.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Lets millis pass frame by frame. */
    private static void run(long millis) {
        // Rounds up to whole frames: run(2100) runs 132 frames, 2112 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The clean empties the app's and other apps' external caches, adds the bytes deleted, then result 122. */
    @Test
    public void phoneCleanEmptiesCachesRecordsAndOpensResult() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.x.junk";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // The file sits in a sub folder, so the clean must reach below the cache root to delete
        // it.
        File otherCache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.x.junk/cache/sub");
        otherCache.mkdirs();
        File[] junk = {new File(app.getCacheDir(), "junk.tmp"), new File(otherCache, "a.tmp")};
        for (File file : junk) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 5000 bytes each, 10000 in all.
                out.write(new byte[5000]);
            }
        }
        // Seeds the stored figures: 100 already cleaned and 30000 found.
        prefs.edit().putLong("junk_size", 30000).putLong("cleaned_size", 100).commit();
        PhoneCleanActivity.start(app, 30000);
        ActivityController<?> screen = startNext(PhoneCleanActivity.class);

        run(2100);
        assertFalse(junk[0].exists() || junk[1].exists());
        // 100 already stored plus the 10000 bytes of the two deleted files.
        assertEquals(10100, prefs.getLong("cleaned_size", 0));
        // junk_size stays at the seeded 30000 after the clean.
        assertEquals(30000, prefs.getLong("junk_size", -1));
        assertTrue(System.currentTimeMillis() - prefs.getLong("clean_time_junk", 0) < 10000);
        assertEquals(List.of(604), posted);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(122, result.getIntExtra("result_act", 0));
        // The clean screen closes itself once it opens the result.
        assertTrue(screen.get().isFinishing());
    }

    /** Leaving a scan early records nothing; a full battery scan records its time, posts 600, opens 112. */
    @Test
    public void batteryScanRecordsOnlyWhenItEnds() {
        app.startActivity(BatteryScanActivity.newIntent(app, true));
        ActivityController<?> left = startNext(BatteryScanActivity.class);
        run(1000);
        // Destroyed at 1008 ms, before the scan ends; the next 2000 ms check that nothing fires
        // late from the destroyed screen.
        left.pause().stop().destroy();
        run(2000);
        assertEquals(0, prefs.getLong("clean_time_battery", 0));
        assertTrue(posted.isEmpty());
        // The abandoned scan started no result screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.startActivity(BatteryScanActivity.newIntent(app, true));
        startNext(BatteryScanActivity.class);
        // 2112 ms lets the full scan end.
        run(2100);
        assertTrue(prefs.getLong("clean_time_battery", 0) > 0);
        assertEquals(List.of(600), posted);
        assertEquals(112, shadowOf(app).getNextStartedActivity().getIntExtra("result_act", 0));
    }
}
