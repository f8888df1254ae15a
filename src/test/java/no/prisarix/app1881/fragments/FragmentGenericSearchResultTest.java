/*
 * Runs a company search for "oslo", puts its response on the application and starts the phone
 * result screen. It then checks the list adapter and the fragment's context menu against that same
 * response. Because a banner takes a row, adapter positions and company indexes differ by the
 * number of banners above. The menu header is read through a dynamic proxy that records only the
 * setHeaderTitle argument.
 */
package no.prisarix.app1881.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.ListingSet;
import app.util.SearchRequest;
import e.a.a.search.SearchResponse;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.reflect.Proxy;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.app.Application1881;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The result list of a text search: its rows, with banners between them, and their context menu. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGenericSearchResultTest {

    @Test
    public void rowsSkipTheBannersAndTheContextMenuTakesTheRowsContact() {
        SearchRequest query = new SearchRequest();
        // The request is reset before its type and query are set, and search() hands the response
        // back directly, so it exists before the screen is built.
        query.reset();
        query.setSearchType((byte) 1);
        query.setQuery("oslo");
        SearchResponse response = query.search();
        Application1881 app = (Application1881) RuntimeEnvironment.getApplication();
        // The response goes onto the application before the activity is built, so the screen has
        // rows when it is set up.
        app.setSearchResponse(response);
        // The next page is not fetched here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });

        ActivityGenericSearchResultPhone activity = Robolectric.buildActivity(ActivityGenericSearchResultPhone.class).setup().get();
        ListView list = activity.findViewById(R.id.lstSearchResult);
        ListAdapter rows = list.getAdapter();
        // The same response the rows are built from, used to predict the name at a given row.
        ListingSet companies = response.getResults((byte) 1);

        // 20 companies, banners at rows 1 and 5, and the "more" footer.
        assertEquals(23, rows.getCount());
        // Banner rows are disabled, so a tap on one is not taken as a contact.
        assertFalse(rows.isEnabled(1));
        assertTrue(((FrameLayout) rows.getView(1, null, list)).getChildAt(0) instanceof AdManagerAdView);
        // Row 0 is company 0, row 1 a banner and row 2 company 1, so row 3 shows company 2.
        View row = rows.getView(3, null, list);
        String name = ((TextView) row.findViewById(R.id.lblName)).getText().toString();
        assertEquals(companies.getContactAt(2).getDisplayName(), name);

        // A one-element array lets the lambda below write the title it receives.
        String[] title = new String[1];
        // The proxy answers every menu call with null and keeps only the header title.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("setHeaderTitle"))
                        title[0] = String.valueOf(args[0]);
                    return null;
                });
        FragmentGenericSearchResult fragment = (FragmentGenericSearchResult) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_generic_result);
        // The menu info names row 3 with id 3, the row whose name was read above, so the header
        // must give that row's contact and not company 3.
        fragment.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 3, 3));
        assertEquals("Valg for " + name + ":", title[0]);
    }
}
