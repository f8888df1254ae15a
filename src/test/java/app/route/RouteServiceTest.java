package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import e.a.a.search.LocationResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.prisarix.app1881.R;

/** A route from the route planner stand-in (stubs/server), which lays it out from the two points. */
@RunWith(RobolectricTestRunner.class)
public class RouteServiceTest {

    @Test
    public void routeRunsFromStartToStopWithCumulativeCosts() {
        Context context = RuntimeEnvironment.getApplication();
        LocationResult result = new LocationResult();
        assertTrue(RouteService.fetchRoute(result, 10.7405, 59.9127, 10.7196, 59.9275, "1881", context));
        assertTrue(result.isLocated());
        Route route = result.getMap();
        List<RouteGuidance> points = route.getPoints();
        assertEquals(10.7405, points.get(0).getPosition().getLongitude(), 1e-9);
        assertEquals(59.9275, points.get(points.size() - 1).getPosition().getLatitude(), 1e-9);
        assertEquals("2.06 Km", route.getDistanceText());
        assertEquals("2 minutter", route.getDurationText().toString());
        assertTrue(route.getMinY() <= 59.9127 && route.getMaxY() >= 59.9275);
        assertEquals(context.getString(R.string.route_start), points.get(0).getInstructionText());
        assertEquals(context.getString(R.string.route_stop), points.get(points.size() - 1).getInstructionText());
        assertTrue(points.get(points.size() / 2).getInstructionText().endsWith("Bogstadveien"));
    }
}
