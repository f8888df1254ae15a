package no.prisarix.app1881;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import app.util.NinePatchChunk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final Resources res = activity.getResources();

    @Test
    public void everyLayoutInflates() throws Exception {
        for (Field f : R.layout.class.getFields()) {
            // a fresh activity each, as the host layouts declare fragments under the same ids
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            try {
                host.setContentView(f.getInt(null));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapBubbleIsANinePatch() {
        // FragmentMap draws its bubbles from this chunk
        assertNotNull(NinePatchChunk.parse(BitmapFactory.decodeResource(res, R.drawable.map_buble).getNinePatchChunk()));
    }

    @Test
    public void gestureLibraryTellsLeftFromRight() {
        GestureLibrary library = GestureLibraries.fromRawResource(activity, R.raw.gestures);
        assertTrue(library.load());
        assertEquals("left", best(library, 400, 0));
        assertEquals("right", best(library, 0, 400));
    }

    private static String best(GestureLibrary library, float fromX, float toX) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            points.add(new GesturePoint(fromX + (toX - fromX) * i / 7, 200 + (i % 3), 10L * i));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        Prediction top = library.recognize(gesture).get(0);
        assertTrue(top.score > 1.0);
        return top.name;
    }

    @Test
    public void arraysLineUpAsTheCodeReadsThem() {
        String[] names = res.getStringArray(R.array.array_item_search_result);
        String[] ids = res.getStringArray(R.array.array_action_search_result);
        assertEquals(names.length, ids.length);
        // the ids FragmentGenericSearchResult.onContextItemSelected handles, in menu order
        int[] parsed = Arrays.stream(ids).mapToInt(Integer::parseInt).toArray();
        assertArrayEquals(new int[] {10, 1, 9, 2, 3, 4, 5, 6}, parsed);
        // rows 0, 1, 2 of the layer dialog become events 7 (map), 8 (aerial), 9 (hybrid)
        assertArrayEquals(new String[] {"Kart", "Flyfoto", "Hybrid"}, res.getStringArray(R.array.array_map_layers));
        // ActivityAlarmDialog: action 0 calls, 1 adds a calendar event, 2 sends an SMS
        assertEquals(3, res.getStringArray(R.array.array_item_reminder_actions).length);
    }

    @Test
    public void stringsKeepThePlaceholdersTheCodeFills() {
        for (int id : new int[] {R.string.errNoResultPerson, R.string.errNoResultCompany,
                R.string.errNoResultAddress, R.string.errNoResultProximity})
            assertTrue(res.getString(id).contains("\u00a4"));
        assertTrue(activity.getString(R.string.route_take_turnoff_roundabout, 3).contains("3"));
        assertTrue(String.format(res.getString(R.string.txtOneAccountOnly), "ola@example.no").contains("ola@example.no"));
        assertTrue(res.getString(R.string.route_in_to).startsWith(" "));
    }
}
