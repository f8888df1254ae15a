package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.database.Analytics;

import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityLookupSearchResultPhone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19, search statistics: what the user views and does is stored in the app's database, goes
 * out with the next search and is then cleared. (The store itself: AnalyticsTest; the history of
 * search texts: TextSearchJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStatisticsJobTest {

    @Test
    public void aListedShownAndCalledListingGoesOutWithTheNextSearch() throws Exception {
        ActivityLookupSearchResultPhone details = AppSteps.openFirstHit("bellavista", ActivityGenericSearchResultPhone.class,
                ActivityLookupSearchResultPhone.class);
        details.findViewById(R.id.lblPhone_onPhone).performClick();

        JSONArray logs = new JSONObject(Analytics.getLogJson()).getJSONArray("logs");
        List<String> events = new ArrayList<>();
        for (int i = 0; i < logs.length(); i++)
            events.add(logs.getJSONObject(i).getInt("evid") + " " + logs.getJSONObject(i).getString("lsid"));
        // The listing was listed among the hits (event 1), shown (2) and called (6).
        assertEquals(List.of("1 200001", "2 200001", "6 200001"), events);

        int logged = AppSteps.serverLog().size();
        AppSteps.search(AppSteps.launch(), "pizza");
        List<String> sent = AppSteps.serverLog();
        assertTrue(sent.subList(logged, sent.size()).contains("standin: statistics with 3 events"));
        assertFalse(new JSONObject(Analytics.getLogJson()).has("logs"));
    }
}
