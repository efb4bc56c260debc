package com.melnetec.superclean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Shared test helper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper every 50 ms until done holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            fail("condition not met within 10 s");
        }
    }
}
