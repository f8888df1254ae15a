package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.contact.Contact;
import app.contact.ListingSet;
import app.database.Analytics;
import e.a.a.search.ContactResult;
import e.a.a.search.SearchResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searches and lookups through ListingSearch2 against the stand-in listing server. */
@RunWith(RobolectricTestRunner.class)
public class ListingSearch2Test {

    private static ListingSearch2 search(byte type) {
        ListingSearch2 search = new ListingSearch2();
        search.reset();
        search.setSearchType(type);
        return search;
    }

    private static ListingSearch2 textSearch(String text) {
        ListingSearch2 search = search((byte) 1);
        search.setQuery(text);
        return search;
    }

    private static ContactResult lookup(String id) {
        ListingSearch2 search = search((byte) 2);
        search.setLookupId(id);
        search.setIncludeHidden(true);
        search.setPageSize(400);
        return search.searchForResult();
    }

    /** The stand-in's log lies beside the hosts file that sends the app's hosts to it. */
    private static List<String> serverLog() throws Exception {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        return Files.readAllLines(hosts.resolveSibling("server.log"));
    }

    @Test
    public void aTextSearchCarriesTheStatisticsAndPagesOn() throws Exception {
        Analytics.addStatistic(2, "200001");
        int logLines = serverLog().size();

        SearchResponse response = textSearch("oslo").search();

        assertTrue(response.isParsed());
        // The statistics went out as the body of this search and are gone from the database.
        assertTrue(serverLog().subList(logLines, serverLog().size()).contains("standin: statistics with 1 events"));
        assertFalse(new JSONObject(Analytics.getLogJson()).has("logs"));

        assertEquals(1, response.getResponseType());
        ListingSet companies = response.getResults((byte) 1);
        assertEquals(20, companies.size());
        assertTrue(response.getResults((byte) 0).size() > 0);
        assertTrue(response.getResults((byte) 2).size() > 0);

        SearchResponse page2 = response.getNextRequest().search();
        ListingSet more = page2.getResults((byte) 1);
        assertEquals(6, more.size());
        assertFalse(companies.getContacts().contains(more.getContactAt(0)));
        assertFalse(page2.getResults((byte) 0).size() > 0);
        assertNull(page2.getNextRequest());
    }

    @Test
    public void aLookupGivesTheContactWithItsProducts() {
        ContactResult result = lookup("200001");

        assertTrue(result.isSuccessful());
        Contact contact = result.getOrCreateContact();
        assertEquals("Trattoria Bellavista AS", contact.getDisplayName());
        assertTrue(contact.hasStreetAddress());
        assertEquals("Man-lør 11-23, søn 13-21", contact.getImageUrl());
        assertEquals(3, contact.getProducts().size());
        assertEquals("Bestill bord", contact.getCategories().get(1).getLabel());
        // Of the two authorization marks, the credit one is left out: the credit rating shows it.
        assertEquals(1, contact.getProductAttributes().size());
        assertNotNull(contact.getCreditRating());
        assertTrue(contact.hasRating());
        assertNotNull(contact.getLogo().getBitmap());
        assertNotNull(contact.getMapBitmap());
    }

    @Test
    public void noHitsAndUnknownIds() {
        SearchResponse response = textSearch("zzyzx").search();
        assertTrue(response.isParsed());
        assertTrue(response.isEmpty());

        // The server answers 404 for an unknown id: no contact, which the screens show as no hit.
        ContactResult result = lookup("999999");
        assertTrue(result.isSuccessful());
        assertTrue(result.isContactMissing());

        // Without the parameter its type needs, no request is made.
        assertFalse(search((byte) 3).search().isParsed());
    }
}
