package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics and search history store of app.database. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void aStatisticWithoutListingIdIsNotStored() throws Exception {
        assertTrue(Analytics.addStatistic(6, "L1"));
        // The listing id column is NOT NULL: an event without one is not stored.
        assertFalse(Analytics.addStatistic(9, null));

        JSONArray logs = new JSONObject(Analytics.getLogJson()).getJSONArray("logs");
        assertEquals(1, logs.length());
        assertEquals("L1", logs.getJSONObject(0).getString("lsid"));
    }

    @Test
    public void searchTextsAreKeptOnceEachAndListedByText() {
        assertTrue(Analytics.saveLastSearch(" Oslo "));
        // The same text in another case is a repeat of the first entry, not a new one.
        assertFalse(Analytics.saveLastSearch("oslo"));
        assertTrue(Analytics.saveLastSearch("Bergen"));
        assertArrayEquals(new String[] { "bergen", "oslo" }, Analytics.getLastSearches());

        Analytics.clearSearchList();
        assertEquals(0, Analytics.getLastSearches().length);
    }

    @Test
    public void initSearchListDropsTheEmptySearchAndKeepsTheNewest() {
        Analytics.saveLastSearch("");
        for (int i = 10; i < 32; i++)
            Analytics.saveLastSearch("search " + i);

        Analytics.initSearchList(20, "");

        String[] entries = Analytics.getLastSearches();
        assertEquals(20, entries.length);
        assertEquals("search 12", entries[0]);
        assertEquals("search 31", entries[19]);
    }
}
