/*
 * Checks that SharedPreferencesWrapper reads and writes the SharedPreferences file named at
 * construction. Values written to that file directly are seen, and remove and clear act on it. It
 * also checks that MemoryStore returns values until remove, which gives the removed value once and
 * then null.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.MemoryStore;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesWrapperTest {

    @Test
    public void typedValuesRoundTripThroughTheNamedFile() {
        Context app = RuntimeEnvironment.getApplication();
        Preferences prefs = new SharedPreferencesWrapper(app, "t");
        assertEquals(7, prefs.getInt("i", 7));
        assertEquals("d", prefs.getString("s", "d"));
        prefs.putInt("i", 1);
        prefs.putString("s", "x");
        // 1L << 40 does not fit in an int, so this checks that the wrapper keeps long values
        // whole.
        prefs.putLong("l", 1L << 40);
        // Writes through the platform API under the same name in private mode, to show the wrapper
        // uses that same file.
        app.getSharedPreferences("t", Context.MODE_PRIVATE).edit().putBoolean("b", true).commit();
        assertEquals(1, prefs.getInt("i", 0));
        assertEquals("x", prefs.getString("s", ""));
        assertEquals(1L << 40, prefs.getLong("l", 0L));
        assertEquals(true, prefs.getBoolean("b", false));

        prefs.remove("i");
        assertEquals(7, prefs.getInt("i", 7));
        assertEquals("x", prefs.getString("s", ""));
        prefs.clear();
        assertEquals("d", prefs.getString("s", "d"));
        assertEquals(false, prefs.getBoolean("b", false));
        // edit is expected to throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> prefs.edit("s"));
    }

    @Test
    public void memoryStoreKeepsValuesUntilRemoved() {
        MemoryStore store = new MemoryStore();
        store.put("a", 1);
        assertEquals(Integer.valueOf(1), store.<Integer>get("a"));
        assertEquals(1, store.remove("a"));
        assertNull(store.get("a"));
        assertNull(store.remove("a"));
    }
}
