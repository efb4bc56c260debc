package com.melnetec.superclean;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.melnetec.superclean.activity.LaunchActivity;
import com.melnetec.superclean.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void launches() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("NEXT: " + shadowOf(a).getNextStartedActivity());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(m);
    }
}
