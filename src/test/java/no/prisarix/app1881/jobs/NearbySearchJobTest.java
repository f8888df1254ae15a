/*
 * Follows a nearby search from the category tap to the stored search response and the result list.
 * On phones the centre of the search is a fix set before launch. On tablets the map's nearby
 * button passes the map centre along as an extra. The last test steps through the failures in
 * order: GPS off, then GPS on without a fix, then a fix but no network; in each case no screen is
 * started.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.dialogMessage;
import static no.prisarix.app1881.AppSteps.dropNetwork;
import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.positionFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.Contact;
import app.contact.Coordinate;

import java.time.Duration;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityProximitySearchPhone;
import no.prisarix.app1881.activities.ActivityProximitySearchTablet;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.fragments.FragmentProximitySearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5, nearby search: a category from the main Nearby tile or the map's nearby button, searched around the position. */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchJobTest {

    /**
     * The app object holds the latest search response, so the tests read results from it and not
     * only from the views.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    @Test
    public void theNearbyTileSearchesCafesAroundThePosition() {
        // Set before launch so that the position is known when the tile is tapped.
        positionFix(60.39, 5.32, 10);
        ActivityMain main = launch();
        main.findViewById(R.id.layNearby).performClick();
        ActivityProximitySearchPhone nearby = follow(main, ActivityProximitySearchPhone.class);

        nearby.findViewById(R.id.layCoffeeShops).performClick();
        // Lets the search finish before the test follows to the result screen.
        idle();
        ActivityGenericSearchResultPhone results = follow(nearby, ActivityGenericSearchResultPhone.class);
        // The first contact of result group 3 in the stored response.
        Contact first = app.getSearchResponse().getResults((byte) 3).getContactAt(0);
        assertEquals("Kafé Fløyen AS", first.getDisplayName());
        // The distance comes back as display text with its unit.
        assertEquals("423 m", first.getDistance());
        ListView list = results.findViewById(R.id.lstSearchResult);
        // A null convertView makes the adapter build a new row, whose name is checked against the
        // stored contact.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.lblName);
        assertEquals("Kafé Fløyen AS", name.getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsTheMapsNearbyButtonSearchesHotelsAroundTheMapCentre() {
        positionFix(60.39, 5.32, 10);
        ActivityMain main = launch();
        main.findViewById(R.id.layNearby).performClick();
        // On tablets the tile opens the tablet nearby screen; the test then leaves it and goes to
        // the map.
        follow(main, ActivityProximitySearchTablet.class);

        main.findViewById(R.id.layMap).performClick();
        ActivityMap map = follow(main, ActivityMap.class);
        // Advances the main looper's clock by one second, so that delayed work scheduled by the
        // map runs before the nearby button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map centres on the position
        map.findViewById(R.id.btnNearby).performClick();
        ActivityProximitySearchTablet nearby = follow(map, ActivityProximitySearchTablet.class);
        // The map passes its centre on as a Serializable Coordinate under the fragment's key. The
        // centre must match the fix to within 0.001 degrees.
        Coordinate centre = (Coordinate) nearby.getIntent().getSerializableExtra(FragmentProximitySearch.extraKey);
        assertEquals(60.39, centre.getLatitude(), 0.001);
        assertEquals(5.32, centre.getLongitude(), 0.001);

        nearby.findViewById(R.id.layHotels).performClick();
        idle();
        follow(nearby, ActivitySearchResultTablet.class);
        assertEquals("Hotell Vågen AS", app.getSearchResponse().getResults((byte) 3).getContactAt(0).getDisplayName());
        // Under the xlarge-land qualifier the app reports that it runs on a tablet.
        assertTrue(app.isTablet());
    }

    @Test
    public void withoutAFixOrANetworkNoSearchStarts() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = app.getSystemService(LocationManager.class);
        // Location permission is granted but GPS is switched off, which leads to the first error.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityMain main = launch();
        // Throws away the intent queued at launch, so that the next read returns the settings
        // intent.
        shadowOf(main).clearNextStartedActivities(); // the permission request
        main.findViewById(R.id.layNearby).performClick();
        assertEquals(app.getString(R.string.errNoGPSDisabled), dialogMessage());
        // Confirming the GPS error opens the location source settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With GPS on but still no fix, a different error appears and no screen starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.layNearby).performClick();
        assertEquals(app.getString(R.string.errNoGPSFix), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fix lets the tile open the nearby screen. The network is dropped only after that, so
        // the category tap runs into the network check.
        positionFix(59.91, 10.75, 10);
        main.findViewById(R.id.layNearby).performClick();
        ActivityProximitySearchPhone nearby = follow(main, ActivityProximitySearchPhone.class);
        dropNetwork();
        nearby.findViewById(R.id.layRestaurants).performClick();
        assertEquals(app.getString(R.string.errNoInternetConnection), dialogMessage());
        assertNull(shadowOf(nearby).getNextStartedActivity());
    }
}
