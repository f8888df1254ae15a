/*
 * Robolectric tests of the main screen after a launch. They check the search field, the tiles and
 * the settings icon, the consent dialog, and the popup that holds the banner's place. They grant
 * the location permissions by hand and feed a position. They also cover a tablet, the one-time
 * paste of a number from the clipboard, and the field's right icon. That icon starts speech input
 * when a recogniser can be resolved, and clears the text when the field holds some.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.app.Application1881;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the app starts from the launcher and shows the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The Robolectric application cast to the app's class; the cast throws if the test manifest
     * names another one.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends only a down event, at x and half the field's height; these tests expect the field to
     * act on the down alone, with no up.
     */
    private static void tap(TextView field, float x) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f, 0));
    }

    @Test
    public void theMainScreenAsksForConsentAndPermissionsAndFollowsThePosition() {
        ActivityMain main = AppSteps.launch();

        TextView field = main.findViewById(R.id.sleSearchField);
        assertTrue(field.isShown() && field.isEnabled());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(field.getCompoundDrawables()[0]);
        for (int tile : new int[] {R.id.layNearby, R.id.layRingTaxi, R.id.layDial, R.id.layMap, R.id.layRealestatePrice, R.id.layRegnskapstall})
            assertTrue(main.findViewById(tile).isShown());
        // Child 1 of the tile is taken to be its label.
        assertEquals("Boligpriser", ((TextView) ((ViewGroup) main.findViewById(R.id.layRealestatePrice)).getChildAt(1)).getText().toString());
        assertTrue(main.findViewById(R.id.imgSettings).isShown());
        // At launch an alert dialog is already showing, the consent question named in the test.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The TNS popup stands in for the banner until it is closed, for good.
        View ad = main.findViewById(R.id.ad_frame);
        assertTrue(main.findViewById(R.id.layPopupTNS).isShown());
        assertFalse(ad.isShown());
        main.findViewById(R.id.imgClosePopupTNS).performClick();
        assertFalse(main.findViewById(R.id.layPopupTNS).isShown());
        // Once the popup is closed, the ad frame's first child is the ad view.
        assertTrue(ad.isShown() && ((ViewGroup) ad).getChildAt(0) instanceof AdManagerAdView);
        // A second launch does not show the popup again, so its closing outlives the activity.
        assertFalse(AppSteps.launch().findViewById(R.id.layPopupTNS).isShown());

        // The user grants the location permissions asked for; updates start and a fix shows.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The shadow application grants the permissions first; the result is then delivered by
        // hand, because Robolectric does not answer permission requests itself.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One grant per permission asked for, matching the arrays the activity passed.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The activity itself is registered as the location listener.
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(main));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.9139);
        fix.setLongitude(10.7522);
        // The test expects a network fix with 30 m accuracy to rate location quality 3.
        fix.setAccuracy(30);
        shadowOf(locations).simulateLocation(fix);
        AppSteps.idle();
        // After idle the tile shows its fix icon in place of the plain one.
        assertTrue(main.findViewById(R.id.imgNearbyFix).isShown());
        assertFalse(main.findViewById(R.id.imgNearby).isShown());
        assertEquals(3, app.getLocationQuality());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletStartsInLandscapeWithoutABanner() {
        ActivityMain main = AppSteps.launch();

        // With the xlarge-land qualifiers the activity asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        // On a tablet the ad frame is left without children.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_frame)).getChildCount());
    }

    @Test
    public void aNumberOnTheClipboardIsPastedOnce() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "21990101"));

        assertEquals("21990101", text(AppSteps.launch(), R.id.sleSearchField));
        // The clipboard still holds the number, but the second launch leaves the field empty, so
        // it is pasted only once.
        assertEquals("", text(AppSteps.launch(), R.id.sleSearchField));
    }

    @Test
    public void theFieldsRightIconRecordsSpeechOrClearsTheText() {
        ResolveInfo voice = new ResolveInfo();
        voice.activityInfo = new ActivityInfo();
        voice.activityInfo.packageName = voice.activityInfo.name = "voice";
        // A resolvable speech activity is registered; without one (see the last test) the cleared
        // field has no right icon.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), voice);
        ActivityMain main = AppSteps.launch();
        TextView field = main.findViewById(R.id.sleSearchField);
        Drawable microphone = field.getCompoundDrawables()[2];
        assertNotNull(microphone);

        // The microphone asks for speech, and what was said fills the field.
        tap(field, field.getWidth() - field.getPaddingRight() - 5);
        Intent listen = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("pizza oslo"));
        shadowOf(main).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        // The spoken text is entered with its first letter in upper case.
        assertEquals("Pizza oslo", field.getText().toString());

        // With text in the field the right icon clears it, and the microphone comes back.
        assertNotSame(microphone, field.getCompoundDrawables()[2]);
        tap(field, field.getWidth() - field.getPaddingRight() - 5);
        assertEquals("", field.getText().toString());
        // The very same microphone drawable comes back, not a new one.
        assertSame(microphone, field.getCompoundDrawables()[2]);
    }

    @Test
    public void withoutSpeechTheClearedFieldHasNoRightIconToTap() {
        ActivityMain main = AppSteps.launch();
        TextView field = main.findViewById(R.id.sleSearchField);
        field.setText("pizza");
        tap(field, field.getWidth() - field.getPaddingRight() - 5);
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);

        // Where the clear icon was, a tap now starts nothing.
        shadowOf(main).clearNextStartedActivities();
        tap(field, field.getWidth() - field.getPaddingRight() - 5);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
