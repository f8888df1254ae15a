/*
 * Drives the emergency screen the way a user reaches it: each test opens it from the main screen
 * through the settings menu, feeds in location fixes and taps rows. dial() links a row tap to its
 * confirmation dialog and to the dialer intent that follows. position() reads the three location
 * labels as one string. positionFix is called before the screen opens, so the screen shows that
 * fix as soon as it appears.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.positionFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityEmergencyPhone;
import no.prisarix.app1881.activities.ActivityEmergencyTablet;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;
import no.prisarix.app1881.activities.ActivityMoreChoicesTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9, emergency numbers: a row dials its number once confirmed; the own position in degrees, minutes and seconds. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobTest {

    /**
     * Goes from the main screen to the menu and then to the emergency screen. The menu class
     * differs between the phone and tablet layouts, so the caller passes both types.
     */
    private static <T extends Activity> T openFromTheMenu(Class<? extends Activity> menuType, Class<T> type) {
        ActivityMain main = launch();
        main.findViewById(R.id.imgSettings).performClick();
        Activity menu = follow(main, menuType);
        menu.findViewById(R.id.layEmergency).performClick();
        T emergency = follow(menu, type);
        // Empties the queue of started activities so that dial() later sees only intents started
        // by its own tap, not anything left over from opening the screen.
        shadowOf(emergency).clearNextStartedActivities();
        return emergency;
    }

    /**
     * Each label holds two parts separated by a space. A missing value therefore shows as "-- --",
     * and a screen that knows nothing reads as six dashes.
     */
    private static String position(Activity screen) {
        return text(screen, R.id.lblLatitude) + " " + text(screen, R.id.lblLongitude) + " " + text(screen, R.id.lblAccuracy);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row and answers the confirmation; returns the number handed to the dialer, if any. */
    private static String dial(Activity screen, int row, boolean confirm) {
        screen.findViewById(row).performClick();
        // Read straight after the click, so the latest dialog is the one this tap opened.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vil du ringe nødnummeret?", shadowOf(confirmation).getMessage().toString());
        confirmation.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining starts nothing, so a null intent here means no number was handed to the
        // dialer.
        Intent dialer = shadowOf(screen).getNextStartedActivity();
        if (dialer == null)
            return null;
        // The row must open the dialer with the number filled in, not place the call itself.
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        return dialer.getDataString();
    }

    @Test
    public void theRowsDialOnceConfirmedAndThePositionFollowsTheFix() {
        positionFix(59.9139, 10.7522, 12.6f);
        ActivityEmergencyPhone emergency = openFromTheMenu(ActivityMoreChoicesPhone.class, ActivityEmergencyPhone.class);
        // The expected text shows how degrees are converted. 59.9139 gives 59°, then 0.9139×60 =
        // 54.834 gives 54', and 0.834×60 = 50.04 gives 50''. For 10.7522 the seconds come to 7.92
        // and show as 8, and an accuracy of 12.6 shows as 13 m.
        assertEquals("Lat: 59°54'50'' Lon: 10°45'8'' Nøyaktighet: 13 m", position(emergency));
        // A fix that arrives while the screen is open replaces the one shown. Here 60.39 gives
        // 23.4 minutes, so 23' and 24''.
        positionFix(60.39, 5.32, 5);
        assertEquals("Lat: 60°23'24'' Lon: 5°19'12'' Nøyaktighet: 5 m", position(emergency));

        assertEquals("tel:110", dial(emergency, R.id.layFire, true));
        assertEquals("tel:112", dial(emergency, R.id.layPolice, true));
        assertEquals("tel:113", dial(emergency, R.id.layAmbulance, true));
        assertNull(dial(emergency, R.id.layPolice, false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsTheNumbersShowBesideTheMap() {
        positionFix(59.9139, 10.7522, 12.6f);
        ActivityEmergencyTablet emergency = openFromTheMenu(ActivityMoreChoicesTablet.class, ActivityEmergencyTablet.class);
        assertEquals("Lat: 59°54'50'' Lon: 10°45'8'' Nøyaktighet: 13 m", position(emergency));
        assertEquals("tel:113", dial(emergency, R.id.layAmbulance, true));
    }

    @Test
    public void withoutAFixTheAccuracyOrATelephoneThereIsLessToShowOrDial() {
        // Location permission is granted but no fix is set, so the screen has no position to show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Simulates a device with no phone radio. The rows then have no click handler, and
        // performClick reports that by returning false.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ActivityEmergencyPhone emergency = openFromTheMenu(ActivityMoreChoicesPhone.class, ActivityEmergencyPhone.class);
        assertEquals("-- -- -- -- -- --", position(emergency));
        assertFalse(emergency.findViewById(R.id.layPolice).performClick());

        // This fix has a position but no accuracy, so only the accuracy slot stays at dashes.
        Location noAccuracy = new Location(LocationManager.GPS_PROVIDER);
        noAccuracy.setLatitude(59.9139);
        noAccuracy.setLongitude(10.7522);
        noAccuracy.setTime(System.currentTimeMillis());
        // The fix is fed through the GPS provider of the shadow LocationManager, and the open
        // screen picks it up, as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(noAccuracy);
        idle();
        assertEquals("Lat: 59°54'50'' Lon: 10°45'8'' -- --", position(emergency));
    }
}
