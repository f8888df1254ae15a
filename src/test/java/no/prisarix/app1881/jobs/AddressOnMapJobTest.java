/*
 * Drives the app from its main screen: an address search, the result screen of the given class, a
 * tap on the first row of the place list, then a check of the map's markers. Both tests share the
 * search and tap, which also checks the address the application now holds. On a phone the tap
 * starts a separate map screen that is followed. On a tablet the map inside the result screen
 * itself is checked.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ListView;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewTabControl;
import no.pelrirel.webatlas.android.WAMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: an address row shows the place on the map, with a marker and its bubble. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressOnMapJobTest {

    /** Searches the address from the main screen and taps its row in the place list. */
    private static Activity tapAddress(Class<? extends Activity> list) {
        ActivityMain main = AppSteps.launch();
        AppSteps.search(main, "Karl Johans gate 22");
        Activity results = AppSteps.follow(main, list);
        // Tab index 2 must already be selected when the results open, so the rows tapped below
        // come from the place list.
        assertEquals(2, ((ViewTabControl) results.findViewById(R.id.idTabControl)).getSelectedIndex());
        ListView rows = results.findViewById(R.id.lstSearchResult);
        // Clicking position 0 with the row's own view runs the list's item click listener as a
        // real tap would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The work started by the tap is let finish before the application's current address is
        // read.
        AppSteps.idle();
        assertEquals("Karl Johans gate 22, 0154 Oslo", ((Application1881) RuntimeEnvironment.getApplication()).getCurrentAddress().getFullAddress());
        return results;
    }

    private static void assertOneMarkerWithItsBubble(Activity activity) {
        WAMapView map = activity.findViewById(R.id.mapMapView);
        // Exactly one marker in the first annotation layer: the tapped address and no other.
        assertEquals(1, map.getAnnotationLayers().get(0).getMarkers().size());
        assertNotNull(map.getAnnotationBubble());
    }

    @Test
    public void onAPhoneTheAddressRowOpensTheMap() {
        Activity results = tapAddress(ActivityGenericSearchResultPhone.class);

        assertOneMarkerWithItsBubble(AppSteps.follow(results, ActivityMap.class));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheAddressRowMarksTheResultMap() {
        // With the xlarge-land qualifier the map sits in the result screen, so no further screen
        // is followed.
        assertOneMarkerWithItsBubble(tapAddress(ActivitySearchResultTablet.class));
    }
}
