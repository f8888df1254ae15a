package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contact.Coordinate;
import e.a.a.search.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hijack lookup against the listing stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ListingSearchTest {

    @Test
    public void hijackLookupGivesTheCompanyAndOthersOfItsKindNearestFirst() {
        ListingSearch search = new ListingSearch();
        search.setNumber("21990101");
        search.setCoordinate(new Coordinate(59.91, 10.75));
        SearchResult result = search.performSearch();
        assertTrue(result.isSuccessful());
        assertEquals("Trattoria Bellavista AS", result.getContactName());
        assertEquals("21990101", result.getPhoneNumber());
        assertEquals(5, result.getResultList().size());
        assertEquals("Pizzeria Napoli Oslo AS", result.getResultList().get(0).getName());

        // An unknown number is answered, but with no contact, so no dialog is offered.
        search.setNumber("99999999");
        SearchResult unknown = search.performSearch();
        assertTrue(unknown.isSuccessful());
        assertTrue(unknown.isContactMissing());
    }
}
