/*
 * Robolectric tests of the launch screen, run against a local AppServer on port 8089 that is
 * started before each test and stopped after it. Each test seeds the "sugarBean" and "USER_INFO"
 * preferences, launches LaunchActivity and waits for the config answer to be stored under
 * SP_APP_CONFIG_KEY. It then checks what was registered, stored and reset, and which screen opened
 * next: MainActivity, or the live wallpaper chooser when bzmk is on.
 */
package com.melnetec.superclean.activity;

import static android.os.Looper.getMainLooper;
import static com.common.android.library_common.fragment.utils.Constants.*;
import static com.melnetec.superclean.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private Context ctx;
    /**
     * sugar holds the app config and the daily totals; user holds the passport id, token and
     * creation time.
     */
    private SharedPreferences sugar;
    private SharedPreferences user;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        sugar = ctx.getSharedPreferences("sugarBean", 0);
        user = ctx.getSharedPreferences("USER_INFO", 0);
        AppConfig.getInstance().update("{}");
        server = AppServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the splash, waits for its own config answer, then lets the splash ads run. */
    private LaunchActivity launch() {
        // Removing the stored config first gives the wait below a meaning: the key reappears only
        // once this launch's config answer has been written.
        sugar.edit().remove("SP_APP_CONFIG_KEY").commit();
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> sugar.contains("SP_APP_CONFIG_KEY"));
        // One more simulated second of main-looper time lets the splash's delayed steps run, such
        // as the move to the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static void assertOpenedHome(LaunchActivity a) {
        // getNextStartedActivity pops the started intent, so each call checks a different start;
        // this one must be MainActivity, and the splash must be finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstStartRegistersFetchesUserAndConfigThenHome() {
        // A last update time of now means the same day, so the daily count of 5 must survive the
        // launch.
        sugar.edit().putLong(LAST_UPDATE_TIME, System.currentTimeMillis()).putInt(TODAY_COUNT, 5).commit();
        LaunchActivity a = launch();
        // Registration is asynchronous; waiting for the stored register data keeps the server
        // count and user checks from racing it.
        waitFor(() -> ctx.getSharedPreferences(REGISTER_PREFS_NAME, 0).getString(REGISTER_DATA_KEY, "").contains("registerId"));
        assertEquals(1, server.getRegistrations().size());
        for (String key : new String[] {"S_USER_PASSPORTID", "S_USER_TOKEN", "CREATE_USER_TIME"}) {
            assertFalse(user.getString(key, "").isEmpty());
        }
        assertTrue(sugar.getString("SP_APP_CONFIG_KEY", "").contains("moduleSwitch"));
        assertEquals("1", ConfigUtils.getConfig("moduleSwitch", "sygj")); // applied
        assertEquals(5, sugar.getInt(TODAY_COUNT, -1)); // same day: totals kept
        // The splash stand-in reported shown: the bar is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.launch_progress_bar).getVisibility());
        assertOpenedHome(a);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void cachedUserIsKeptAndNewDayResetsDailyTotals() {
        user.edit().putString("S_USER_PASSPORTID", "u1").putString("CREATE_USER_TIME", "2020-01-01").commit();
        // Two days back crosses a day boundary whatever the current time, so every daily total
        // must drop to 0.
        sugar.edit().putLong(LAST_UPDATE_TIME, System.currentTimeMillis() - 2 * 86400000L).putInt(TODAY_COUNT, 5)
                .putLong(TODAY_CLEAN_SIZE, 9L).putLong(TODAY_BOOST_SIZE, 9L).putLong(TODAY_COOL_SIZE, 9L).commit();
        LaunchActivity a = launch();
        assertEquals("u1", user.getString("S_USER_PASSPORTID", ""));
        assertEquals(0, sugar.getInt(TODAY_COUNT, -1));
        // Summing the three sizes checks that all are 0 at once; a missing key would read -1 and
        // fail.
        assertEquals(0L, sugar.getLong(TODAY_CLEAN_SIZE, -1) + sugar.getLong(TODAY_BOOST_SIZE, -1)
                + sugar.getLong(TODAY_COOL_SIZE, -1));
        assertOpenedHome(a);
    }

    @Test
    public void wallpaperSwitchShowsPromptOnceThenHomeOnItsAnswer() {
        // Setting bzmk to "1" under moduleSwitch is what makes this launch open the wallpaper
        // chooser asserted below.
        Map<String, String> config = Collections.singletonMap("moduleSwitch", "{\"bzmk\":\"1\"}");
        server.setConfig(config);
        // Also stored by an earlier run, as App loads it: the splash may end before the server answers.
        AppConfig.getInstance().update(new Gson().toJson(config));
        LaunchActivity a = launch();
        Intent prompt = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, prompt.getAction());
        assertFalse(a.isFinishing());
        // The chooser's answer leads on to the main screen.
        shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, null);
        assertOpenedHome(a);
        // Shown at most once: the next start goes home directly.
        assertOpenedHome(launch());
    }

    @Test
    public void noNetworkSkipsAdsStraightToHome() {
        // A null active network reads as offline to NetworkUtils.isConnected.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built directly, without first clearing the stored config as launch() does.
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No splash was shown: the bar stays up.
        assertEquals(View.VISIBLE, a.findViewById(R.id.launch_progress_bar).getVisibility());
        assertOpenedHome(a);
        // Its user and config requests end here, not in the next test.
        waitFor(() -> sugar.contains("SP_APP_CONFIG_KEY"));
    }
}
