package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e.a.a.search.ContactResult;

import no.prisarix.app1881.AppSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchRequest's branches that no job takes, against the stand-in listing server. */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestTest {

    private static SearchRequest search(byte type) {
        SearchRequest search = new SearchRequest();
        search.reset();
        search.setSearchType(type);
        return search;
    }

    @Test
    public void unknownIdsAndMissingParameters() throws Exception {
        // The server answers 404 for an unknown id: no contact, which the screens show as no hit.
        SearchRequest lookup = search((byte) 2);
        lookup.setLookupId("999999");
        ContactResult result = lookup.searchForResult();
        assertTrue(result.isSuccessful());
        assertTrue(result.isContactMissing());

        // Without the parameter its type needs, no request is made.
        int logLines = AppSteps.serverLog().size();
        assertFalse(search((byte) 3).search().isParsed());
        assertEquals(logLines, AppSteps.serverLog().size());
    }
}
