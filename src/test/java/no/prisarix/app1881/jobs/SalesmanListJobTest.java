/*
 * Saves the telemarketer warning list into the phone book through ContactsProvider, which setUp
 * registers, and reads it back with phoneBook(). AsyncTask work runs inline, so the save has
 * finished by the time openAndAdd returns. The tests cover choosing one of two accounts, a second
 * run that updates the same contact, and refusal when there is no account or no network.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.addAccount;
import static no.prisarix.app1881.AppSteps.dialogMessage;
import static no.prisarix.app1881.AppSteps.follow;
import static no.prisarix.app1881.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;
import no.prisarix.app1881.activities.ActivityMoreChoicesTablet;
import no.prisarix.app1881.activities.ActivitySalesmanList;
import no.prisarix.app1881.app.Application1881;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.device.ContactsProvider;

/** Job 11, salesman warning list: from the menu, the telemarketer list saved as one phone-book contact. */
@RunWith(RobolectricTestRunner.class)
public class SalesmanListJobTest {

    /**
     * Used for its content resolver and its string resources.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Makes AsyncTask background work run on the calling thread, so the save does not wait on
        // another thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registers ContactsProvider under the contacts authority, so the app's contact queries
        // and writes go to it and phoneBook() can read them back.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Opens the list from the menu and taps its button. */
    private static ActivitySalesmanList openAndAdd(Class<? extends Activity> menuType) {
        // The menu is built directly instead of being reached from the main screen.
        Activity menu = Robolectric.buildActivity(menuType).setup().get();
        menu.findViewById(R.id.layAddSalesmanWarning).performClick();
        ActivitySalesmanList list = follow(menu, ActivitySalesmanList.class);
        // The click may open an account chooser or an error dialog; callers read these after this
        // method returns.
        list.findViewById(R.id.btnAddSalesmanList).performClick();
        idle();
        return list;
    }

    /** Each contact in the phone book: its name, account and phone numbers. */
    private List<String> phoneBook() {
        // Holds one string per raw contact.
        List<String> contacts = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_NAME }, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder contact = new StringBuilder();
                // Phone rows are matched to the raw contact by its contact id, passed as a
                // selection argument.
                try (Cursor d = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
                        Phone.CONTACT_ID + "=?", new String[] { c.getString(0) }, null)) {
                    while (d.moveToNext())
                        contact.append(contact.length() == 0 ? d.getString(0) + " (" + c.getString(1) + "):" : "").append(' ').append(d.getString(1));
                }
                contacts.add(contact.toString());
            }
        }
        return contacts;
    }

    @Test
    public void theListIsSavedAsOneContactUnderTheChosenAccountAndUpdatedLater() {
        // With two accounts and none chosen in the settings, the app asks which one to use.
        addAccount("kari@example.com");
        addAccount("jobb@example.com");

        ActivitySalesmanList list = openAndAdd(ActivityMoreChoicesPhone.class);
        // Two accounts and none selected in the settings: the user picks one.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second account that was added.
        assertEquals("jobb@example.com", chooser.getListView().getAdapter().getItem(1).toString());
        shadowOf(chooser).clickOnItem(1);
        idle();

        // A single contact holding five numbers, saved under the chosen account.
        List<String> saved = List.of("VARSEL: TELEFONSALG (jobb@example.com): +4723980101 +4755980202 +4722980303 +4781598040 +4769980505");
        assertEquals(saved, phoneBook());
        // The button is disabled once the list has been saved.
        assertFalse(((Button) list.findViewById(R.id.btnAddSalesmanList)).isEnabled());
        assertEquals(app.getString(R.string.txtSalesmanConfirm), ShadowToast.getTextOfLatestToast());

        // A later run finds the warning contact by its name and updates it: still one contact.
        openAndAdd(ActivityMoreChoicesPhone.class);
        // The phone book still holds the same single entry, which shows the second run updated the
        // contact instead of adding a new one.
        assertEquals(saved, phoneBook());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletWithoutAnAccountOrANetworkNothingIsSaved() {
        // With no account the app shows an error and saves nothing.
        openAndAdd(ActivityMoreChoicesTablet.class);
        assertEquals(app.getString(R.string.errNoAccounts), dialogMessage());

        addAccount("kari@example.com");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Null network info for both mobile and Wi-Fi makes the app see no connection.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        openAndAdd(ActivityMoreChoicesTablet.class);
        assertEquals(app.getString(R.string.errNoInternetConnection), dialogMessage());
        // Neither attempt left a contact behind.
        assertTrue(phoneBook().isEmpty());
    }
}
