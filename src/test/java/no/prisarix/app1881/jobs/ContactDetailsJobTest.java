/*
 * Reaches the contact details through the app's own search flow, given a query, the result screen
 * class and the details screen class. On a tablet the two classes are the same, since the details
 * open in a panel of the result screen. A depth-first walk of the view tree collects the shown
 * texts in layout order. It serves both to check the details and to find the action row to click.
 * Each click's result is read as the next activity started by the details screen, and reading it
 * consumes that intent.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityLookupSearchResultPhone;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityRouteMap;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.pelrirel.webatlas.android.WAMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.ContactsProvider;

/** Job 3: a result row opens the contact's details, whose actions hand the phone what they name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactDetailsJobTest {

    /** The texts shown in the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also needs every ancestor to be visible and attached, so texts in hidden
        // sections are left out.
        if (view.isShown() && view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // Children are visited after their parent in index order, and hidden groups are still
        // walked, where isShown drops their texts.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Taps the action row that shows the text; returns what it handed the phone. */
    private static Intent act(Activity details, String text) {
        ViewGroup actions = details.findViewById(R.id.layActionPoints);
        // Every row whose texts contain the label is clicked, not only the first; an absent label
        // clicks nothing, and the intent then returned is whatever is next, possibly null.
        for (int i = 0; i < actions.getChildCount(); i++)
            if (texts(actions.getChildAt(i)).contains(text))
                actions.getChildAt(i).performClick();
        AppSteps.idle();
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void aPhoneRowOpensTheContactsDetails() {
        Activity details = AppSteps.openFirstHit("bellavista", ActivityGenericSearchResultPhone.class, ActivityLookupSearchResultPhone.class);

        // Only the details section is walked, so its first text is the contact's name.
        List<String> shown = texts(details.findViewById(R.id.layDetails));
        assertEquals("Trattoria Bellavista AS", shown.get(0));
        for (String text : new String[] {"Karl Johans gate 1, 0154 Oslo", "21 99 01 01", "Man-lør 11-23, søn 13-21", "Høyeste kredittverdighet",
                "Miljøfyrtårn", "Meny", "Bestill bord", "post@bellavista.example", "Lagre kontakt", "Del kontakt"})
            assertTrue(text + " in " + shown, shown.contains(text));
        // Without a position fix there is no route from here.
        assertFalse(shown.contains("Veibeskrivelse"));
        // The logo, map, photo and video images are each visible for this contact.
        for (int image : new int[] {R.id.imgLogo, R.id.imgMap, R.id.imgPhotoThumbnail, R.id.imgVideoThumbnail})
            assertTrue(details.findViewById(image).isShown());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletRowFillsTheDetailPanelAndMarksThePlace() {
        // The same class is passed twice, as the details open inside the result screen.
        ActivitySearchResultTablet results = AppSteps.openFirstHit("bellavista", ActivitySearchResultTablet.class, ActivitySearchResultTablet.class);

        // Once a row is opened, the lookup fragment is shown rather than hidden.
        assertFalse(results.getSupportFragmentManager().findFragmentById(R.id.fragment_lookup_result).isHidden());
        assertEquals("Trattoria Bellavista AS", ((TextView) results.findViewById(R.id.lblName)).getText().toString());
        WAMapView map = results.findViewById(R.id.mapMapView);
        // One marker in the first annotation layer marks the contact's place, with its bubble
        // open.
        assertEquals(1, map.getAnnotationLayers().get(0).getMarkers().size());
        assertNotNull(map.getAnnotationBubble());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theDetailPanelShowsTheCreditRatingOfTheNextContactAfterOneWithout() {
        ActivitySearchResultTablet results = AppSteps.openFirstHit("rørlegger", ActivitySearchResultTablet.class, ActivitySearchResultTablet.class);
        View details = results.findViewById(R.id.layDetails);
        assertEquals("Bergen Rørservice AS", ((TextView) details.findViewById(R.id.lblName)).getText().toString());
        // The first hit has no credit rating or marks, so that section is hidden.
        assertFalse(details.findViewById(R.id.layCredAndMarks).isShown());

        ListView rows = results.findViewById(R.id.lstSearchResult);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2); // row 1 is a banner
        AppSteps.idle();
        assertEquals("Rørlegger Hansen AS", ((TextView) details.findViewById(R.id.lblName)).getText().toString());
        // After a contact without a rating, the section is shown again for the next one that has
        // it.
        assertTrue(details.findViewById(R.id.layCredAndMarks).isShown());
    }

    @Test
    public void theActionsHandThePhoneWhatTheyName() {
        // The fix comes before the search, so the route action is offered, unlike in the first
        // test.
        AppSteps.positionFix(59.9139, 10.7522, 10);
        // The contacts provider gives the save action storage to write to.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        AppSteps.addAccount("kari@example.com");
        Activity details = AppSteps.openFirstHit("bellavista", ActivityGenericSearchResultPhone.class, ActivityLookupSearchResultPhone.class);

        // The phone number is tapped directly, not through an action row, and the phone dials
        // rather than calls.
        details.findViewById(R.id.lblPhone_onPhone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4721990101", dial.getDataString());

        // The mail action is a chooser; the mail intent inside it carries the address as the first
        // EXTRA_EMAIL entry.
        Intent mail = act(details, "post@bellavista.example").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("post@bellavista.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://www.bellavista.example", act(details, "www.bellavista.example").getDataString());
        assertEquals("https://www.bellavista.example/meny", act(details, "Meny").getDataString());
        Intent map = act(details, "Vis i kart");
        assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("act", 0));
        Intent route = act(details, "Veibeskrivelse");
        assertEquals(ActivityRouteMap.class.getName(), route.getComponent().getClassName());
        assertEquals(59.9091, route.getDoubleExtra("stla", 0), 1e-6);
        Intent share = act(details, "Del kontakt").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Trattoria Bellavista AS"));

        // The first row in the contacts provider afterwards carries the contact's name.
        act(details, "Lagre kontakt");
        try (Cursor saved = details.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("Trattoria Bellavista AS", saved.getString(saved.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
    }

    @Test
    public void aMobileNumberGetsAMessageAction() {
        Activity details = AppSteps.openFirstHit("kari nordmann", ActivityGenericSearchResultPhone.class, ActivityLookupSearchResultPhone.class);

        Intent sms = act(details, "Send melding");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The sms URI carries the number's plain digits, not the grouped form shown on screen.
        assertEquals("sms:90990201", sms.getDataString());
    }

    @Test
    public void withoutNetworkATappedRowSaysSo() {
        ActivityMain main = AppSteps.launch();
        AppSteps.search(main, "bellavista");
        Activity results = AppSteps.follow(main, ActivityGenericSearchResultPhone.class);
        // The network drops after the results have loaded, so only the row tap meets it.
        AppSteps.dropNetwork();
        ListView rows = results.findViewById(R.id.lstSearchResult);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        // Instead of opening details, the tap shows the no-connection message in a dialog.
        assertEquals(results.getString(R.string.errNoInternetConnection), AppSteps.dialogMessage());
    }
}
