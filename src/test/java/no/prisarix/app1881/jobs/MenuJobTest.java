/*
 * Checks the settings menu by tapping each entry and reading the intent it started; started()
 * reduces that intent to one string that can be compared. The phone test covers every entry and
 * the version label. The tablet test checks that the menu is the tablet variant and that the
 * action bar of the search result screen also opens it.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.search;
import static no.prisarix.app1881.AppSteps.tapRightmostActionIcon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityEmergencyPhone;
import no.prisarix.app1881.activities.ActivityEmergencyTablet;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;
import no.prisarix.app1881.activities.ActivityMoreChoicesTablet;
import no.prisarix.app1881.activities.ActivityPreferences;
import no.prisarix.app1881.activities.ActivitySalesmanList;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8, the menu: each entry starts its screen or page. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

    /** What the entry started: its screen's class name, else the page or text it hands on. */
    private static String started(Activity menu, int entry) {
        // Each call uses up one queued intent, so the entries are tapped and read one at a time,
        // in order.
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // An explicit intent names its target screen, so the class name alone identifies it.
        if (intent.getComponent() != null)
            return intent.getComponent().getClassName();
        // A chooser wraps the real intent in EXTRA_INTENT. Unwrapping it lets the share entry be
        // compared by its inner action and text, whether or not a chooser was used. The
        // two-argument getParcelableExtra needs API 33 or later.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Web entries carry their page as data, while the share entry carries text instead. The
        // share entry therefore reads as the SEND action followed by the share sentence.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSettingsIconOpensTheMenuWhoseEntriesStartWhatTheySay() {
        ActivityMain main = launch();
        main.findViewById(R.id.imgSettings).performClick();
        ActivityMoreChoicesPhone menu = follow(main, ActivityMoreChoicesPhone.class);

        assertEquals(ActivityEmergencyPhone.class.getName(), started(menu, R.id.layEmergency));
        assertEquals(ActivityPreferences.class.getName(), started(menu, R.id.laySettings));
        assertEquals(Intent.ACTION_SEND + " Søk etter personer og bedrifter med 1881-appen.", started(menu, R.id.layShare));
        assertEquals(ActivitySalesmanList.class.getName(), started(menu, R.id.layAddSalesmanWarning));
        assertEquals(Intent.ACTION_VIEW + " https://min.directory.example", started(menu, R.id.layChangeInformation));
        assertEquals(Intent.ACTION_VIEW + " https://ks.directory.example", started(menu, R.id.layCustomerService));
        assertEquals(Intent.ACTION_VIEW + " https://vp.directory.example/", started(menu, R.id.layPrivacyTerms));
        assertEquals(Intent.ACTION_VIEW + " https://om.directory.example/about", started(menu, R.id.layAbout1881));
        assertEquals(Intent.ACTION_VIEW + " https://www.accounts.example/", started(menu, R.id.layRegnskapstall));
        // Read from the label directly, because this entry starts nothing.
        assertEquals("Versjon 1.0 -  Directory/Example Software", ((TextView) menu.findViewById(R.id.lblVersionNo)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsTheMenuOpensBesideTheMapAlsoFromTheActionBar() {
        ActivityMain main = launch();
        main.findViewById(R.id.imgSettings).performClick();
        ActivityMoreChoicesTablet menu = follow(main, ActivityMoreChoicesTablet.class);
        assertEquals(ActivityEmergencyTablet.class.getName(), started(menu, R.id.layEmergency));

        search(main, "pizza");
        // The main screen starts the result screen, and the rightmost action icon on the result
        // screen starts the menu.
        tapRightmostActionIcon(follow(main, ActivitySearchResultTablet.class));
        // The start is recorded on the main screen, not on the result screen, so the queue of the
        // main screen is read.
        assertEquals(ActivityMoreChoicesTablet.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
