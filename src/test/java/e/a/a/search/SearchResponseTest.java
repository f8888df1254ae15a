/*
 * Checks how SearchResponse turns a JSON answer into result lists indexed by type, which list it
 * shows first, when it offers a next request, and how it fails on bad input. list() builds one
 * typed list of numbered contacts and answer() wraps such lists with a suggested type under
 * ResultList. Each test calls parse several times on one SearchResponse object.
 */
package e.a.a.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.contact.ListingSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How SearchResponse reads the listing server's answers, and when there is a next page. */
@RunWith(RobolectricTestRunner.class)
public class SearchResponseTest {

    /**
     * Builds a list whose entries have Id as the type plus the index and Name as the type, a
     * space, then the index; list("Person", 3) gives Ids Person0, Person1 and Person2.
     */
    private static JSONObject list(String type, int contacts) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < contacts; i++)
            array.put(new JSONObject().put("Id", type + i).put("Name", type + " " + i));
        return new JSONObject().put("Type", type).put("Contacts", array);
    }

    /**
     * Puts the lists under ResultList in argument order, beside the suggested type.
     */
    private static String answer(String suggested, JSONObject... lists) throws Exception {
        return new JSONObject().put("SuggestedResponseType", suggested).put("ResultList", new JSONArray(java.util.Arrays.asList(lists))).toString();
    }

    @Test
    public void listsAreReadByTypeAndAFullPageHasANextRequest() throws Exception {
        SearchResponse response = new SearchResponse();
        assertTrue(response.parse(answer("Person", list("Company", 20), list("Person", 3)), false));

        // The suggested type "Person" gives type 0, and getResults takes the same byte: the
        // persons land at index 0 and the companies at index 1, although the companies come first
        // in the answer.
        assertEquals(0, response.getResponseType());
        assertEquals(3, response.getResults((byte) 0).size());
        assertEquals(20, response.getResults((byte) 1).size());
        // Type 3 is the one a proximity search shows first, and the answer held no such list.
        assertTrue(response.hasNoResults((byte) 3));
        // Three persons are all there is of the type shown first.
        assertNull(response.getNextRequest());

        assertTrue(response.parse(answer("Company", list("Company", 20)), false));
        // Twenty companies under a Company suggestion count as a full page, so the next request is
        // the response's own settings object, compared by identity.
        assertSame(response.getSettings(), response.getNextRequest());
        // A proximity search shows the proximity list first, whatever the server suggests.
        assertTrue(response.parse(answer("Company", list("Proximity", 2)), true));
        assertEquals(3, response.getResponseType());
    }

    @Test
    public void aSingleListAnswerAndItsPaths() throws Exception {
        // An answer can be a single list object instead of a ResultList; its entries sit under
        // Addresses, and Stunts carries the touch path.
        JSONObject addresses = new JSONObject().put("Type", "Address")
                .put("Addresses", new JSONArray().put(new JSONObject().put("PostCode", "0150").put("PostArea", "Oslo")))
                .put("Stunts", new JSONObject().put("TouchPath", "https://touch.example/"));
        SearchResponse response = new SearchResponse();
        assertTrue(response.parse(addresses.toString(), false));

        ListingSet list = response.getResults((byte) 2);
        assertEquals(ListingSet.LISTING_ADDRESS, list.getType());
        assertEquals(1, list.displaySize());
        // The full address joins PostCode and PostArea with one space.
        assertEquals("0150 Oslo", list.getAddressAt(0).getFullAddress());
        assertTrue(response.hasPaths());
        assertEquals("https://touch.example/", response.getPath(true));
    }

    @Test
    public void badAnswersAreErrors() throws Exception {
        SearchResponse response = new SearchResponse();
        // A body that is not JSON fails the parse; only the message prefix is checked.
        assertFalse(response.parse("<html>502</html>", false));
        assertTrue(response.getErrorMessage().startsWith("Feil oppstod ved lesing fra server"));
        // A list of a type the app does not know fails the whole answer.
        assertFalse(response.parse(answer("Company", list("Company", 1), list("Weather", 1)), false));
        // No hits: parsed, with no lists.
        assertTrue(response.parse(new JSONObject().put("SuggestedResponseType", "None").toString(), false));
        // A "None" suggestion with no ResultList still parses, but leaves no lists.
        assertTrue(response.isEmpty());
    }
}
