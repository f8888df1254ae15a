package no.pelrirel.webatlas.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Map layers and a tile from the map stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class CapabilitiesParserTest {

    @Test
    public void capabilitiesGiveTheBaseLayersAndATileLoads() throws Exception {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.densityDpi = 300;
        Capabilities capabilities = CapabilitiesParser.fetchCapabilities("1881", metrics);
        assertEquals(1, capabilities.getRasterLayers().size());
        ItemList base = capabilities.getRasterLayers().get(0);
        assertEquals(320, base.getDpi());
        assertEquals("Kart", base.getEntries().get(0).getDescription());
        assertEquals("Hybrid", base.getEntries().get(2).getDescription());

        new WAMapView(RuntimeEnvironment.getApplication(), null);
        WmsTile tile = new LayerController(capabilities).createTile(3, 5, 3, new TileCache());
        for (int i = 0; i < 200 && !tile.toggleVisible(true); i++)
            Thread.sleep(50);
        assertTrue(tile.toggleVisible(false));
    }
}
