/*
 * Drives the route flow from a contact's details screen through its route action to the route
 * screen's labels and turn list, and then to the route drawn on the map tab. It also checks that a
 * fix without accuracy blocks the route, and that a Route with toll and ferry steps survives a
 * Parcel round trip. PhoneGeocoder shadows Geocoder so that reverse geocoding returns the static
 * streets list, which each test clears before filling. openRestaurant sets the app's current
 * contact from a lookup and then opens the details screen, while AppSteps supplies launch,
 * positionFix, follow and idle.
 */
package no.pelrirel.webatlas.android;

import static no.prisarix.app1881.AppSteps.dialogMessage;
import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.positionFix;
import static no.prisarix.app1881.AppSteps.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.route.InstructionType;
import app.route.Route;
import app.route.RouteGuidance;
import app.route.RouteStep;
import app.util.SearchRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityLookupSearchResultPhone;
import no.prisarix.app1881.activities.ActivityRouteMap;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewTabControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 7, the route from the own position to a contact's address: the route tab, then the map tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteJobTest.PhoneGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteJobTest {

    /** The phone's geocoder, which knows the street the phone stands in. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so it is shared across tests; each test clears it first so that streets from one
         * test do not leak into the next.
         */
        static final List<Address> streets = new ArrayList<>();

        /**
         * Ignores the coordinates and maxResults and returns the same list object, so an empty
         * list means no street is known at any position.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return streets;
        }
    }

    /**
     * Robolectric's application, cast to the app's own class so the tests can set the current
     * contact.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    /**
     * Passed to findViewById as a view id, so the details screen must give its route row this id.
     */
    private static final int ROUTE_ACTION = 2; // the row "Veibeskrivelse" in a contact's details

    /** The contact details of Trattoria Bellavista AS, Karl Johans gate 1. */
    private ActivityLookupSearchResultPhone openRestaurant() {
        // Looks up the contact by id 200001 with search type 2 and makes it the current contact
        // before the details activity is built, since that screen is set up from it.
        SearchRequest lookup = new SearchRequest();
        lookup.reset();
        lookup.setSearchType((byte) 2);
        lookup.setLookupId("200001");
        app.setCurrentContact(lookup.searchForResult().getOrCreateContact());
        return Robolectric.buildActivity(ActivityLookupSearchResultPhone.class).setup().get();
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theRouteActionShowsTheRouteAndDrawsItOnTheMap() throws Exception {
        // The route start label joins the thoroughfare and its number with a space.
        Address street = new Address(Locale.getDefault());
        street.setThoroughfare("Bogstadveien");
        street.setSubThoroughfare("22");
        PhoneGeocoder.streets.clear();
        PhoneGeocoder.streets.add(street);
        launch();
        // positionFix grants both location permissions and delivers a fix with 10 m accuracy, then
        // idles the main looper.
        positionFix(59.9275, 10.7196, 10);
        ActivityLookupSearchResultPhone details = openRestaurant();

        // The click starts the route screen; follow checks its class and sets it up from the
        // started intent.
        details.findViewById(ROUTE_ACTION).performClick();
        ActivityRouteMap route = follow(details, ActivityRouteMap.class);
        View page = route.findViewById(android.R.id.content);
        assertEquals("Bogstadveien 22", text(page, R.id.lblRouteFrom));
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(page, R.id.lblRouteTo));
        // The distance is shown with two decimals followed by Km.
        assertEquals("2.25 Km", text(page, R.id.lblRouteDist));
        assertEquals("3 minutter", text(page, R.id.lblRouteTime));
        assertEquals("Bil 0 NOK", text(page, R.id.lblRouteTollCar));
        assertEquals("Lastebil 0 NOK", text(page, R.id.lblRouteTollTruck));
        LinearLayout turns = route.findViewById(R.id.layRoutePoints);
        // Eleven turn rows: row 10 is the arrival, and its distance column shows the total, 2.25.
        assertEquals(11, turns.getChildCount());
        assertEquals("Fortsett på Karl Johans gate", text(turns.getChildAt(5), R.id.lblDescr));
        assertEquals("Du er fremme", text(turns.getChildAt(10), R.id.lblDescr));
        assertEquals("2.25", text(turns.getChildAt(10), R.id.lblDistance));

        // The map tab draws the route as a red line from marker A at the position to marker B at the address.
        ((ViewTabControl) route.findViewById(R.id.idTabControl)).selectTab(1);
        // Lets the main looper run what the tab switch posted before the map view is fetched.
        idle();
        WAMapView map = route.findViewById(R.id.mapMapView);
        showSurface(map);
        // 50 rounds of 20 ms of wall time, 50 ms of looper time and one frame give the zoom to the
        // route time to finish.
        map.stopRender(); // the test draws the frames
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) { // the map zooms to the route
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            MapEngine.getInstance().draw(new Canvas(frame));
        }
        // Counts only pixels that are exactly Color.RED, so blended edge pixels of the line are
        // not counted; more than 100 shows that a line was drawn.
        int red = 0;
        for (int x = 0; x < frame.getWidth(); x++)
            for (int y = 0; y < frame.getHeight(); y++)
                red += frame.getPixel(x, y) == Color.RED ? 1 : 0;
        assertTrue(red > 100);
        // The first annotation layer holds both ends: marker 0 at the phone's fix (59.9275) and
        // marker 1 at the address (59.9091).
        List<MapMarker> ends = map.getAnnotationLayers().get(0).getMarkers();
        assertEquals(2, ends.size());
        assertEquals(59.9275, ends.get(0).getPosition().getLatitude(), 1e-6);
        assertEquals(59.9091, ends.get(1).getPosition().getLatitude(), 1e-6);
        int[] icons = { R.drawable.map_marker_a, R.drawable.map_marker_b };
        // The centre pixel of each marker's bounds must equal the centre pixel of its icon, so
        // each end marker is drawn above the route line and the tiles.
        for (int i = 0; i < 2; i++) {
            Rect bounds = ends.get(i).getBounds();
            Bitmap icon = BitmapFactory.decodeResource(route.getResources(), icons[i]);
            assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), frame.getPixel(bounds.centerX(), bounds.centerY()));
        }
    }

    @Test
    public void aRouteNeedsAnAccurateFixAndStartsFromTheStreetIfKnown() {
        // With no streets known, the route start falls back to the position label.
        PhoneGeocoder.streets.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clears the intent that launch started, so only intents started by the details screen are
        // checked later.
        shadowOf(launch()).clearNextStartedActivities(); // the permission request
        // No accuracy is set, so the fix has none, and the route action refuses it.
        Location rough = new Location(LocationManager.GPS_PROVIDER); // no accuracy given
        rough.setLatitude(59.9275);
        rough.setLongitude(10.7196);
        rough.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(rough);
        idle();
        ActivityLookupSearchResultPhone details = openRestaurant();
        details.findViewById(ROUTE_ACTION).performClick();
        // The route action shows the no-fix error dialog and starts nothing.
        assertEquals(app.getString(R.string.errNoGPSFix), dialogMessage());
        assertNull(shadowOf(details).getNextStartedActivity());

        // With an accurate fix the route is worked out; the geocoder knows no street there, so it starts from "Din posisjon".
        positionFix(59.9275, 10.7196, 10);
        // The same click now succeeds, after a fix with 10 m accuracy.
        details.findViewById(ROUTE_ACTION).performClick();
        ActivityRouteMap route = follow(details, ActivityRouteMap.class);
        assertEquals("Din posisjon", text(route.findViewById(android.R.id.content), R.id.lblRouteFrom));
        assertEquals(11, ((LinearLayout) route.findViewById(R.id.layRoutePoints)).getChildCount());
    }

    @Test
    public void aRouteWithTollAndFerryComesBackWholeFromAParcel() {
        // A toll step with its name, currency and the car and truck amounts.
        RouteStep toll = new RouteStep(InstructionType.INFO_TOLL, "", "");
        toll.setTollName("Bomring Oslo");
        toll.setTollCurrency("NOK");
        toll.setTollValueCar(42);
        toll.setTollValueTruck(110);
        RouteStep ferry = new RouteStep(InstructionType.INFO_FERRY, "", "");
        // Enter-exit value 1 gives the instruction for leaving the ferry.
        ferry.setEnterExit(1);
        Route route = new Route();
        for (RouteStep step : new RouteStep[] { toll, ferry }) {
            // Each step gets its own RouteGuidance point, so point 0 holds the toll and point 1
            // the ferry.
            RouteGuidance point = new RouteGuidance(app);
            point.setInstructions(new ArrayList<>(List.of(step)));
            route.getPoints().add(point);
        }

        // Android hands a route on between screens, or keeps it for a restore, through a Parcel.
        Parcel parcel = Parcel.obtain();
        // Flags 0; setDataPosition(0) rewinds the parcel before the route is read back, and the
        // parcel is recycled once it has been read.
        parcel.writeParcelable(route, 0);
        parcel.setDataPosition(0);
        Route back = parcel.readParcelable(Route.class.getClassLoader());
        parcel.recycle();
        // The car and truck cost texts read the vehicle label, then the amount, then the currency,
        // taken from the toll step that came back from the parcel.
        assertEquals("Bil 42 NOK", back.getCarCostText());
        assertEquals("Lastebil 110 NOK", back.getTruckCostText());
        assertEquals("Bomstasjon - Bomring Oslo 42 NOK", back.getPoints().get(0).getInstructionText());
        assertEquals("Kjør av ferjen", back.getPoints().get(1).getInstructionText());
    }
}
