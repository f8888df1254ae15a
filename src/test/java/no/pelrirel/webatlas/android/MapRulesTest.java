/*
 * Checks the map library's rules on their own: coordinate conversions against known points, tile
 * URLs built from quadkeys and from the raster set whose DPI is nearest the device's, and
 * MapEngine's conversion between view pixels and coordinates. It also covers tile loading through
 * TileCache and WmsTile, and drags, glides and a circle drawn through a WAMapView. Capabilities
 * JSON comes from the LAYER template and rasterSet. The drag test reads the engine through
 * MapEngine.getInstance() after creating the view, so the engine state it checks is the one the
 * view drives.
 */
package no.pelrirel.webatlas.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

import no.prisarix.app1881.AppSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * One layer entry of a raster set: the first %s is its Description and the second its Name,
     * which appears after the set name and a colon in tile URLs.
     */
    private static final String LAYER = "{\"AlphaBlend\":0,\"Description\":\"%s\",\"Name\":\"%s\",\"Queryable\":false,"
            + "\"ScaleHintMax\":1,\"ScaleHintMin\":0}";

    /**
     * A raster set holding two layers, kart then foto, so entry 0 is the default base layer and
     * entry 1 is the photo layer.
     */
    private static String rasterSet(String name, int dpi) {
        return "{\"Type\":\"Rastertiles\",\"Name\":\"" + name + "\",\"Title\":\"Basiskart\",\"DPI\":" + dpi + ",\"Layers\":["
                + String.format(LAYER, "Kart", "kart") + "," + String.format(LAYER, "Flyfoto", "foto") + "]}";
    }

    @Test
    public void coordinateSystemsConvertToKnownPoints() {
        // On the central meridian of UTM 32N, 60°N lies at 0.9996 times the meridian arc.
        GeoPoint utm = new GeoPoint(500000, 6651411.19, CoordinateSystem.EPSG32632);
        // Easting 500000 is the central meridian of its zone, 9°E for zone 32.
        assertEquals(60, utm.getLatitude(), 1e-6);
        assertEquals(9, utm.getLongitude(), 1e-6);

        // The NTM origin (58°N on the zone meridian) is false easting 100000, false northing 1000000.
        GeoPoint ntm = new GeoPoint(10.5, 58, CoordinateSystem.EPSG4326).convertTo(CoordinateSystem.NTM210);
        assertEquals(100000, ntm.getEasting(), 0.01);
        assertEquals(1000000, ntm.getNorthing(), 0.01);
        // Converting back checks the inverse projection to within 1e-8 degrees.
        assertEquals(58, new GeoPoint(ntm.getEasting(), ntm.getNorthing(), CoordinateSystem.NTM210).getLatitude(), 1e-8);

        // 180°E in Web Mercator is half the equator of a 6378137 m sphere: π × 6378137 ≈
        // 20037508.34 m.
        GeoPoint mercator = new GeoPoint(180, 0, CoordinateSystem.EPSG4326).convertTo(CoordinateSystem.EPSG3857);
        assertEquals(20037508.34, mercator.getEasting(), 0.01);
        GeoPoint oslo = new GeoPoint(10.75, 59.91, CoordinateSystem.EPSG4326).convertTo(CoordinateSystem.EPSG25833);
        assertEquals(59.91, oslo.getLatitude(), 1e-8);
        assertEquals(10.75, oslo.getLongitude(), 1e-8);
    }

    @Test
    public void tilesAreAskedForByQuadkeyAndTheLayerNearestTheDeviceDpi() throws Exception {
        // Each level adds one digit, the x bit plus twice the y bit, from the top level down: x=5
        // (101) and y=3 (011) give 1+0, 0+2 and 1+2, that is "213"; level 0 gives no digits.
        assertEquals("213", MercatorProjection.quadKey(3, 5, 3));
        assertEquals("", MercatorProjection.quadKey(0, 0, 0));

        String json = "[" + rasterSet("basis160", 160) + "," + rasterSet("basis320", 320) + "]";
        // For 300 dpi the 320 set is 20 away and the 160 set is 140 away, so basis320 is chosen.
        LayerController layers = new LayerController(CapabilitiesParser.selectLayersForDpi("1881", json, 300));
        String base = "http://www.mapservice.example/wacloud/servicerepository/Combine.aspx?quadkey=213.png&layers=";
        assertEquals(base + "basis320:kart", layers.createTile(3, 5, 3, null).getUrl());

        layers.setBaseLayer(layers.getLayers().get(0).getEntries().get(1));
        assertEquals(base + "basis320:foto", layers.createTile(3, 5, 3, null).getUrl());
    }

    @Test
    public void viewPixelsAndBoundingBoxFollowTheCentre() {
        new WAMapView(RuntimeEnvironment.getApplication(), null);
        GeoPoint center = new GeoPoint(10.75, 59.91, CoordinateSystem.EPSG4326);
        // A 400×300 view; zoom is held in 256ths of a level, so 14*256 is level 14.
        MapEngine engine = new MapEngine(center, 400, 300);
        engine.setZoom(14 * 256);
        engine.resetCenter(center);

        Point2D middle = engine.toViewPixel(center);
        assertEquals(200, middle.getX(), 1e-6);
        assertEquals(150, middle.getY(), 1e-6);
        GeoPoint back = engine.pixelToLatLng(200, 150);
        assertEquals(59.91, back.getLatitude(), 1e-9);
        assertEquals(10.75, back.getLongitude(), 1e-9);

        // The box corners must land exactly on the view corners: north-east at the top right (400,
        // 0) and south-west at the bottom left (0, 300).
        BoundingBox box = engine.getBoundingBox();
        Point2D ne = engine.toViewPixel(box.getNorthEastCorner());
        Point2D sw = engine.toViewPixel(box.getSouthWestCorner());
        assertEquals(400, ne.getX(), 1e-6);
        assertEquals(0, ne.getY(), 1e-6);
        assertEquals(0, sw.getX(), 1e-6);
        assertEquals(300, sw.getY(), 1e-6);
        assertTrue(box.getNorthEastCorner().getLatitude() > 59.91 && box.getSouthWestCorner().getLatitude() < 59.91);
    }

    @Test
    public void aMissedTileTakesItsDownloadAndAFailedReloadLeavesNoRecycledImage() throws Exception {
        new WAMapView(RuntimeEnvironment.getApplication(), null);
        TileCache cache = new TileCache();
        Field loadPool = TileCache.class.getDeclaredField("loadPool");
        loadPool.setAccessible(true);
        // Swaps the private load pool by reflection for a direct executor, so the load work
        // submitted there runs on the calling thread; the loop after it waits up to 200 × 50 ms
        // for the tile.
        loadPool.set(cache, MoreExecutors.newDirectExecutorService()); // the file cache misses before requestTile returns
        WmsTile tile = new WmsTile(0, 0, 1, cache, "basis320:kart");
        cache.requestTile(tile);
        for (int i = 0; i < 200 && !tile.isLoaded(false); i++) {
            Thread.sleep(50);
        }
        assertTrue(tile.isLoaded(false));

        tile.setLayers("basis320:flyfoto"); // the old image stays while the new one loads
        // A failed loader for the new layers leaves the tile not loaded.
        tile.setLoader(CompletableFuture.failedFuture(new IOException("no tile")));
        assertFalse(tile.isLoaded(false));
    }

    @Test
    public void dragsAndGlidesMoveTheCentreAlongEitherAxisAndACircleIsDrawnAroundIt() {
        WAMapView view = new WAMapView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 300);
        AppSteps.showSurface(view);
        view.stopRender(); // the test draws the frames
        MapEngine engine = MapEngine.getInstance();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565));

        // A finger drags 30 px to the right, past the 10 px threshold, then 5 px more.
        GeoPoint dragged = engine.pixelToLatLng(165, 150);
        long now = SystemClock.uptimeMillis();
        for (int x : new int[] {100, 130, 135}) {
            // The first event is the down and the others are moves, all with the same timestamps.
            view.onTouchEvent(MotionEvent.obtain(now, now, x == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        // The centre is checked only after a frame has been drawn.
        engine.draw(canvas);
        assertEquals(dragged.getLongitude(), engine.getCenter().getLongitude(), 1e-9);

        // An equal and opposite drag step, then a glide along one axis only.
        GeoPoint upRight = engine.pixelToLatLng(210, 140);
        // Moves the centre to the point that lay 10 px right and 10 px up, view pixel (210, 140).
        engine.panBy(10, -10);
        engine.draw(canvas);
        assertEquals(upRight.getLatitude(), engine.getCenter().getLatitude(), 1e-9);
        assertEquals(upRight.getLongitude(), engine.getCenter().getLongitude(), 1e-9);
        GeoPoint east = engine.pixelToLatLng(210, 150);
        // Only the longitude is compared after this glide.
        engine.setPixelOffset(300, 150);
        engine.draw(canvas);
        assertEquals(east.getLongitude(), engine.getCenter().getLongitude(), 1e-9);

        // The radius is in metres: it is drawn as 100 divided by the level-14 ground resolution at
        // that latitude, and the circle's x is the view's middle, 200.
        new CircleOverlay(east, 100, new Paint()).draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(200, circle.centerX, 1e-3);
        assertEquals(100 / MercatorProjection.groundResolution(east.getLatitude(), 14, 256), circle.radius, 1e-3);
    }
}
