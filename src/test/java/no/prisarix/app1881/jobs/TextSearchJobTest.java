/*
 * Robolectric tests of a text search from the main field. On a phone the hits are listed by type
 * under a four-tab control, and scrolling to the end fetches the next page. On a tablet the list
 * sits beside a map with one marker per company. The tests also cover an empty result, an answer
 * that opens a web page instead of hits, and a search with the network down. Searches started by
 * the field's left icon and by a pick from the search history open the results too.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.ListingSet;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewTabControl;
import no.pelrirel.webatlas.android.WAMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Job 2: text typed into the main search field and submitted lists the hits. */
@RunWith(RobolectricTestRunner.class)
public class TextSearchJobTest {

    /**
     * The Robolectric application cast to the app's class, used to read the last search response.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    private static String name(ListView list, int row) {
        // Builds a new row view from the adapter each time, and reads the row's name label.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lblName)).getText().toString();
    }

    private static void tapTab(ViewTabControl tabs, int index) {
        // The control is drawn once into a throwaway bitmap before the touch, so a tap does not
        // depend on it having been drawn on screen.
        tabs.draw(new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the middle of the index-th of four equal tabs: with width 400, index 0 gives x 50
        // and index 1 gives x 150.
        float x = tabs.getWidth() * (index + 0.5f) / 4;
        long now = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void aPhoneListsTheHitsByTypeAndLoadsTheNextPageOnScroll() {
        ActivityMain main = AppSteps.launch();
        AppSteps.search(main, "oslo");
        ActivityGenericSearchResultPhone results = AppSteps.follow(main, ActivityGenericSearchResultPhone.class);

        // The companies come first: 20 rows, two banners and the "more" row.
        ViewTabControl tabs = results.findViewById(R.id.idTabControl);
        ListView list = results.findViewById(R.id.lstSearchResult);
        ListingSet companies = app.getSearchResponse().getResults((byte) 1);
        // The companies tab, index 1, is selected first.
        assertEquals(1, tabs.getSelectedIndex());
        assertEquals(23, list.getAdapter().getCount());
        assertEquals(companies.getContactAt(0).getDisplayName(), name(list, 0));

        // Scrolled to the end, the list fetches the other 6 (above the "more" row).
        for (int i = 0; i < 30 && companies.size() == 20; i++)
            list.scrollListBy(list.getHeight() / 2);
        AppSteps.idle();
        // 20 hits plus the 6 of the next page.
        assertEquals(26, companies.size());
        // The last hit sits at count - 2, because the more row stays last.
        assertEquals(companies.getContactAt(25).getDisplayName(), name(list, list.getAdapter().getCount() - 2));

        tapTab(tabs, 0);
        assertEquals(0, tabs.getSelectedIndex());
        // Tab 0 shows the first entry of the type-0 results.
        assertEquals(app.getSearchResponse().getResults((byte) 0).getContactAt(0).getDisplayName(), name(list, 0));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletListsTheHitsBesideTheirMarkers() {
        ActivityMain main = AppSteps.launch();
        AppSteps.search(main, "pizza");
        ActivitySearchResultTablet results = AppSteps.follow(main, ActivitySearchResultTablet.class);

        ListView list = results.findViewById(R.id.lstSearchResult);
        ListingSet companies = app.getSearchResponse().getResults((byte) 1);
        assertEquals(companies.getContactAt(0).getDisplayName(), name(list, 0));
        WAMapView map = results.findViewById(R.id.mapMapView);
        // Each company has one marker in the map's first annotation layer.
        assertEquals(companies.size(), map.getAnnotationLayers().get(0).getMarkers().size());
        // The lookup result fragment stays hidden after the search.
        assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.fragment_lookup_result).isHidden());
    }

    @Test
    public void noHitsNoNetworkAndAnAnswerWithAPath() {
        ActivityMain main = AppSteps.launch();

        AppSteps.search(main, "zzyzx");
        // A search with no hits answers with the empty-result message in a dialog.
        assertEquals(main.getString(R.string.infoEmptySearchResult), AppSteps.dialogMessage());

        // "1881" answers with a page to open instead of hits.
        AppSteps.search(main, "1881");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://om.directory.example/about", page.getDataString());

        AppSteps.dropNetwork();
        AppSteps.search(main, "pizza");
        // With the network dropped, the no-connection message is shown instead of hits.
        assertEquals(main.getString(R.string.errNoInternetConnection), AppSteps.dialogMessage());
    }

    @Test
    public void theMagnifierAndAPickFromTheHistorySearchToo() {
        ActivityMain main = AppSteps.launch();
        AutoCompleteTextView field = main.findViewById(R.id.sleSearchField);
        field.setText("Pizza");
        long now = SystemClock.uptimeMillis();
        // A down event 5 px inside the left padding lands on the left icon, and that starts the
        // search.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getPaddingLeft() + 5, field.getHeight() / 2f, 0));
        AppSteps.idle();
        // follow is expected to find the phone result screen started.
        AppSteps.follow(main, ActivityGenericSearchResultPhone.class);

        field.setText("");
        field.showDropDown();
        // The earlier search "Pizza" comes back in the history as "pizza".
        assertEquals("pizza", field.getAdapter().getItem(0));
        ListView history = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picking the history row fills the field and searches again.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        AppSteps.idle();
        assertEquals("pizza", field.getText().toString());
        AppSteps.follow(main, ActivityGenericSearchResultPhone.class);
    }
}
