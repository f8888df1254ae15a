/*
 * Checks that UserPreferences.load reads the tablet mode from the default shared preferences,
 * where it is stored as a string, and returns it as the matching byte.
 */
package app.contact;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private byte tabletModeFor(String stored) {
        // commit writes at once, so load sees the value, and a fresh UserPreferences for each call
        // keeps earlier loads from counting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_tablet_mode", stored).commit();
        UserPreferences preferences = new UserPreferences();
        preferences.load(context);
        return preferences.getTabletMode();
    }

    @Test
    public void tabletModeIsReadFromItsStoredString() {
        assertEquals(0, tabletModeFor("0"));
        assertEquals(1, tabletModeFor("1"));
        assertEquals(2, tabletModeFor("2"));
    }
}
