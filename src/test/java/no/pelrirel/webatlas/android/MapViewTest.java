package no.pelrirel.webatlas.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.util.SearchRequest;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityRouteMap;
import no.prisarix.app1881.app.Application1881;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map screen: layers from the capabilities service, the visible tiles from the tile service,
 * a place as a marker with its bubble, and a tap on the bubble.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsThePlaceOnTilesOfTheVisibleAreaAndItsBubbleOpensTheRoute() throws Exception {
        Application1881 app = (Application1881) RuntimeEnvironment.getApplication();
        Location here = new Location("gps");
        here.setLatitude(59.9139);
        here.setLongitude(10.7522);
        here.setAccuracy(10);
        app.updateLastPosition(here);
        SearchRequest lookup = new SearchRequest();
        lookup.reset();
        lookup.setSearchType((byte) 2);
        lookup.setLookupId("200001");
        app.setCurrentContact(lookup.searchForResult().getOrCreateContact());

        ActivityMap activity = Robolectric.buildActivity(ActivityMap.class, new Intent(app, ActivityMap.class).putExtra("act", 1)).setup().get();
        WAMapView view = activity.findViewById(R.id.mapMapView);
        AppSteps.showSurface(view);
        view.stopRender(); // the test draws the frames
        for (int i = 0; i < 500 && view.getLayers().isEmpty(); i++) {
            idle(0);
        }
        idle(1000); // the fragment fits the map to its place

        // Every level-15 tile of the visible area comes from the tile service.
        BoundingBox box = view.getBoundingBox();
        Point2D nw = MercatorProjection.latLonToPixel(box.getNorthEastCorner().getLatitude(), box.getSouthWestCorner().getLongitude(), 15, 256);
        Point2D se = MercatorProjection.latLonToPixel(box.getSouthWestCorner().getLatitude(), box.getNorthEastCorner().getLongitude(), 15, 256);
        LayerController layer = (LayerController) view.getLayers().get(0);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int missing = -1;
        for (int i = 0; i < 500 && missing != 0; i++) {
            MapEngine.getInstance().draw(new Canvas(frame));
            idle(0);
            Set<String> loaded = new HashSet<>();
            for (MapItem tile : layer.tileCache.values()) {
                if (((WmsTile) tile).getZoom() == 15 && tile.isLoaded(false)) {
                    loaded.add(((WmsTile) tile).getFileName());
                }
            }
            missing = 0;
            for (int x = (int) nw.getX() / 256; x <= (int) se.getX() / 256; x++) {
                for (int y = (int) nw.getY() / 256; y <= (int) se.getY() / 256; y++) {
                    missing += loaded.contains(MercatorProjection.quadKey(x, y, 15)) ? 0 : 1;
                }
            }
        }
        assertEquals(0, missing);
        for (int i = 0; i < 10; i++) {
            MapEngine.getInstance().draw(new Canvas(frame));
        }

        // The stand-in's "kart" tiles are #efe9dc; the marker and its bubble are drawn on top.
        assertEquals(Color.parseColor("#efe9dc"), frame.getPixel(5, 5));
        Rect marker = view.getAnnotationLayers().get(0).getMarkers().get(0).getBounds();
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_marker);
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), frame.getPixel(marker.centerX(), marker.centerY()));
        Rect bubble = view.getAnnotationBubble().getBounds();
        assertNotEquals(Color.parseColor("#efe9dc"), frame.getPixel(bubble.centerX(), bubble.centerY()));

        // WAMapView takes a press as a tap only if the up follows the down within 200 ms of wall
        // time, which a busy machine can miss; the tap is then repeated, clear of the doubletap's
        // 250 ms.
        Intent started = null;
        for (int i = 0; i < 5 && started == null; i++) {
            Thread.sleep(300);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bubble.centerX(), bubble.centerY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bubble.centerX(), bubble.centerY(), 0));
            idle(400);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ActivityRouteMap.class.getName(), started.getComponent().getClassName());
        assertEquals("Karl Johans gate 1, 0154 Oslo", started.getStringExtra("dsc"));
    }
}
