package no.pelrirel.webatlas.android;

import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.positionFix;
import static no.prisarix.app1881.AppSteps.showSurface;
import static no.prisarix.app1881.AppSteps.tapRightmostActionIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6, the map: base layers from the capabilities service, the layer dialog, the own position followed. */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    @Test
    public void theMapTileShowsTheBaseLayersAndFollowsThePosition() throws Exception {
        positionFix(59.9139, 10.7522, 10);
        ActivityMain main = launch();
        main.findViewById(R.id.imgSettings).performClick();
        tapRightmostActionIcon(follow(main, ActivityMoreChoicesPhone.class));
        assertEquals(ActivityMap.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.layMap).performClick();
        ActivityMap activity = follow(main, ActivityMap.class);
        WAMapView view = activity.findViewById(R.id.mapMapView);
        showSurface(view);
        view.stopRender(); // the test draws the frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map centres on the position

        LayerController layers = (LayerController) view.getLayers().get(0);
        ItemList base = (ItemList) layers.getLayers().get(0);
        assertEquals("Basiskart", base.getTitle());
        assertEquals("Kart", base.getEntries().get(0).getDescription());
        assertTrue(layers.createTile(3, 5, 3, null).getUrl().endsWith("layers=basis160:kart"));
        GeoPoint centre = view.getCenterCoordinate();
        assertEquals(59.9139, centre.getLatitude(), 1e-4);
        assertEquals(10.7522, centre.getLongitude(), 1e-4);

        // The layer dialog switches to aerial photos.
        activity.findViewById(R.id.btnLayers).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(layers.createTile(3, 5, 3, null).getUrl().endsWith("layers=basis160:flyfoto"));

        // A new fix moves the position marker, and the map glides after it (to within a few pixels),
        // once the zoom to the first fix, animated in real time, is over.
        for (int i = 0; i < 30 && MapEngine.getInstance().getZoom() != view.getZoomLevel() * 256; i++) {
            Thread.sleep(50);
        }
        assertTrue(view.isFollowMode());
        positionFix(59.9200, 10.7600, 8);
        assertEquals(8, view.getPositionMarker().getAccuracy(), 1e-6);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) { // once the zoom animation is over
            Thread.sleep(20);
            MapEngine.getInstance().draw(canvas);
        }
        centre = view.getCenterCoordinate();
        assertEquals(59.9200, centre.getLatitude(), 1e-3);
        assertEquals(10.7600, centre.getLongitude(), 1e-3);
    }
}
