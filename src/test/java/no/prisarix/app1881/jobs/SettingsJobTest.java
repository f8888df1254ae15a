/*
 * Robolectric tests that drive the settings screen the way a user reaches it: the settings icon on
 * the main screen, then the settings row in the menu. The first test builds state to change (two
 * accounts and one logged search), then taps each preference and answers its dialog. It then hands
 * the menu a result for its settings request and checks what the app reads back. The second test
 * checks the account chooser's message when the phone has no account, and when it has one account
 * that may be offered. The tap helper finds a preference's row by object identity and clicks it.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.addAccount;
import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static no.prisarix.app1881.AppSteps.launch;
import static no.prisarix.app1881.AppSteps.search;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.contact.UserPreferences;
import app.database.Analytics;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;
import no.prisarix.app1881.activities.ActivityPreferences;
import no.prisarix.app1881.app.Application1881;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10, settings from the menu: the search log, the account, ad personalisation, tablet mode and the call options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * The Robolectric application, cast to the app's own class; the cast throws ClassCastException
     * if the test manifest names another application class.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    /** Taps the setting's row in the list. */
    private static void tap(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows match by identity: the row's adapter item must be the very Preference object
            // that findPreference returns for the key.
            if (rows.getItem(i) == settings.findPreference(key)) {
                // A fresh row view is built for the click; idle() follows at once, because callers
                // read the latest dialog straight after tapping.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                idle();
                return;
            }
        }
        // No row held that preference; the failure message is just the key.
        throw new AssertionError(key);
    }

    private static AlertDialog dialog() {
        // Gives the latest AlertDialog shown anywhere in the run, so a tap that opens no dialog
        // would leave an older one here.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theSettingsChangeWhatTheAppDoes() {
        // Two accounts, so the chooser offers a list; the second test shows that one account gets
        // only a message.
        addAccount("kari@example.com");
        addAccount("ola@example.com");
        ActivityMain main = launch();
        search(main, "pizza");
        assertArrayEquals(new String[] { "pizza" }, Analytics.getLastSearches());
        main.findViewById(R.id.imgSettings).performClick();
        ActivityMoreChoicesPhone menu = follow(main, ActivityMoreChoicesPhone.class);
        menu.findViewById(R.id.laySettings).performClick();
        // Peeking leaves the request queued and keeps its intent, so that a result can be handed
        // back to the menu below.
        ShadowActivity.IntentForResult asked = shadowOf(menu).peekNextStartedActivityForResult();
        ActivityPreferences settings = follow(menu, ActivityPreferences.class);

        tap(settings, "pref_key_empty_log");
        // The positive button confirms emptying the log; the search made above must then be gone.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Analytics.getLastSearches().length);

        tap(settings, "pref_key_select_account");
        // Item 1 is the second account added; the saved account checked at the end must be that
        // one.
        shadowOf(dialog()).clickOnItem(1);
        tap(settings, "pref_key_ad_personalization");
        shadowOf(dialog()).clickOnItem(0); // personalised ads: the terms are shown
        assertEquals("https://info.example/vilkar/", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "pref_key_tablet_mode");
        shadowOf(dialog()).clickOnItem(2); // "Nettbrett"
        // These three preferences open no dialog; the checks after the result expect each of them
        // to read false.
        tap(settings, "pref_key_phone_off");
        tap(settings, "pref_key_alt_companies");
        tap(settings, "pref_key_only_unknown");

        // Back in the menu the app reads the settings again.
        assertFalse(app.isTablet());
        // The result is cancelled and carries no data, yet the test expects the menu to apply the
        // new settings.
        shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(app.isTablet());
        assertFalse(app.isTelephonyAvailable());
        assertFalse(UserPreferences.isAltCompaniesEnabled(app));
        assertFalse(UserPreferences.shouldShowOnlyUnknown(app));
        // A fresh instance loaded from the app shows that the chosen account was stored, not only
        // held in memory.
        UserPreferences saved = new UserPreferences();
        saved.load(app);
        assertEquals("ola@example.com", saved.getSelectedAccount());
    }

    @Test
    public void anAccountIsChosenOnlyAmongSeveral() {
        ActivityPreferences settings = launchSettings();
        tap(settings, "pref_key_select_account");
        // No account has been added yet, so the chooser shows only a message.
        assertEquals("Fant ingen kontoer på telefonen.", shadowOf(dialog()).getMessage().toString());

        addAccount("kari@example.com");
        // An account whose type no authenticator on the phone registers is not offered.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ola", "com.example.sync"));
        tap(settings, "pref_key_select_account");
        assertEquals("Kun én konto funnet: kari@example.com", shadowOf(dialog()).getMessage().toString());
        UserPreferences saved = new UserPreferences();
        saved.load(app);
        // With one eligible account nothing is chosen, so no account is saved.
        assertNull(saved.getSelectedAccount());
    }

    /**
     * Same path as in the first test, but the menu's request is not kept.
     */
    private static ActivityPreferences launchSettings() {
        ActivityMain main = launch();
        main.findViewById(R.id.imgSettings).performClick();
        ActivityMoreChoicesPhone menu = follow(main, ActivityMoreChoicesPhone.class);
        menu.findViewById(R.id.laySettings).performClick();
        return follow(menu, ActivityPreferences.class);
    }
}
