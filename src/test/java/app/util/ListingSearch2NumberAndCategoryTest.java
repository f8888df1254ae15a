package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.ListingSet;
import e.a.a.search.ContactResult;
import e.a.a.search.SearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A number lookup and a category search through ListingSearch2 against the stand-in listing server. */
@RunWith(RobolectricTestRunner.class)
public class ListingSearch2NumberAndCategoryTest {

    @Test
    public void aNumberLookupFindsTheCompanyBehindTheNumber() {
        ListingSearch2 search = new ListingSearch2();
        search.reset();
        search.setSearchType((byte) 3);
        assertTrue(search.setNumber("+47 21 99 01 12"));
        ContactResult result = search.searchForResult();
        assertTrue(result.isSuccessful());
        Contact contact = result.getOrCreateContact();
        assertEquals("Pizzeria Napoli Oslo AS", contact.getDisplayName());
        assertEquals("21 99 01 12", contact.getContactPoints().get(0).getDisplayValue());
    }

    @Test
    public void aCategorySearchListsTheNearestOfThatCategoryFirst() {
        ListingSearch2 search = new ListingSearch2();
        search.setCategory((byte) 1);
        search.setLocation(new Coordinate(60.39, 5.32));
        SearchResponse response = search.search();
        assertTrue(response.isParsed());
        assertEquals(3, response.getResponseType());
        ListingSet cafes = response.getResults((byte) 3);
        assertEquals(5, cafes.size());
        assertEquals("Kafé Fløyen AS", cafes.getContactAt(0).getDisplayName());
        assertEquals("423 m", cafes.getContactAt(0).getDistance());
    }
}
