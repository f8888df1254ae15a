/*
 * Opens the call details screen straight from an intent carrying a call record and its log.
 * Content providers are registered for the call log and contacts, so the screen's inserts, queries
 * and deletes have storage. Each call is first written as a real call log row, and its record gets
 * that row's id. The action rows are read by their labels in order and tapped by label, and each
 * tap yields the next activity the screen started. The tests cover which actions appear with and
 * without a position fix and an address, what each one hands over, and how confirming the log
 * footer empties both the list and the phone's log.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.addAccount;
import static no.prisarix.app1881.AppSteps.dialogMessage;
import static no.prisarix.app1881.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contact.CallRecord;
import app.contact.Coordinate;

import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityCallDetails;
import no.prisarix.app1881.activities.ActivityLookupSearchResultPhone;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityRouteMap;
import no.prisarix.app1881.app.Application1881;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.device.CallLogProvider;
import standin.device.ContactsProvider;

/** Job 17, call details: a call with its actions and its log, from the screen's intent ("ici" the call, "icl" its log). */
@RunWith(RobolectricTestRunner.class)
public class CallDetailsJobTest {

    /**
     * Shared by the helpers for its content resolver, its stored position and the contact a lookup
     * leaves on it.
     */
    private final Application1881 app = (Application1881) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each async task runs as soon as it is submitted, so work started by a tap is done before
        // the assertions.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registered per test, so each test starts with an empty call log and no contacts.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** An incoming call from this number, logged by the phone under the record's row id. */
    private CallRecord loggedCall(String name, String number, long time) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, time);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // The returned URI ends in the new row's id, which ties the record to the phone's call log
        // entry.
        long id = Long.parseLong(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row).getLastPathSegment());
        CallRecord call = new CallRecord();
        call.setName(name);
        call.setPhone(number);
        call.setCallType(2);
        call.setTimestamp(time);
        call.setRowId(id);
        return call;
    }

    private Activity open(CallRecord call, CallRecord... log) {
        // The copy into an ArrayList gives the log a Serializable static type, which putExtra
        // needs.
        Intent intent = new Intent(app, ActivityCallDetails.class).putExtra("ici", call).putExtra("icl", new ArrayList<>(List.of(log)));
        // setup() takes the screen through create, start and resume, so its views are filled when
        // it returns.
        return Robolectric.buildActivity(ActivityCallDetails.class, intent).setup().get();
    }

    private static List<String> actions(Activity screen) {
        List<String> labels = new ArrayList<>();
        LinearLayout rows = screen.findViewById(R.id.layActionPoints);
        // Labels are collected in child order, so the tests compare the exact order of the
        // actions.
        for (int i = 0; i < rows.getChildCount(); i++)
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.lblDescription)).getText().toString());
        return labels;
    }

    /** Taps the action with this label: what the app hands the phone or starts. */
    private static Intent tap(Activity screen, String label) {
        LinearLayout rows = screen.findViewById(R.id.layActionPoints);
        // A label that is not shown gives index -1, and getChildAt(-1) returns null, so the click
        // then throws a NullPointerException.
        rows.getChildAt(actions(screen).indexOf(label)).performClick();
        idle();
        // Each call consumes one started intent, and gives null when the tap started nothing, as
        // the unknown-number test expects.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theCallShowsWithItsActionsHandedToThePhone() {
        CallRecord call = loggedCall("Trattoria Bellavista AS", "21990101", System.currentTimeMillis());
        // The call list fills in the caller's address and place (CallRecord has no setters for them).
        ReflectionHelpers.setField(call, "address", "Karl Johans gate 1, 0154 Oslo");
        ReflectionHelpers.setField(call, "coordinate", new Coordinate(59.9127, 10.7405));
        // The app holds a fresh position fix, taken while an earlier screen was shown.
        Location here = new Location("gps");
        here.setLatitude(59.9139);
        here.setLongitude(10.7522);
        here.setAccuracy(20);
        // The fix is stored before the screen opens; together with the address and coordinate it
        // lets the map, route and navigation actions appear.
        app.updateLastPosition(here);
        // A device account is present before the screen opens, for the save-contact action that
        // writes into the contacts provider.
        addAccount("kari@example.com");

        // The call is also the only entry of its own log.
        Activity screen = open(call, call);

        assertEquals("Trattoria Bellavista AS", ((TextView) screen.findViewById(R.id.lblName)).getText().toString());
        // The number is shown in pairs, while the call action hands over +47 with the digits and
        // the message action the plain digits.
        assertEquals("21 99 01 01", ((TextView) screen.findViewById(R.id.lblPhone)).getText().toString());
        assertEquals(List.of("Ring telefon", "Send melding", "Vis i kart", "Veibeskrivelse", "Naviger", "Lagre kontakt",
                "Se mer info fra Nummerinfo", "Del kontakt"), actions(screen));

        assertEquals("tel:+4721990101", tap(screen, "Ring telefon").getDataString());
        assertEquals("sms:21990101", tap(screen, "Send melding").getDataString());
        Intent map = tap(screen, "Vis i kart");
        assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("act", 0));
        Intent route = tap(screen, "Veibeskrivelse");
        assertEquals(ActivityRouteMap.class.getName(), route.getComponent().getClassName());
        // The stla extra is the caller's latitude, 59.9127, not the fix's 59.9139.
        assertEquals(59.9127, route.getDoubleExtra("stla", 0), 1e-9);
        assertEquals("Karl Johans gate 1, 0154 Oslo", route.getStringExtra("dsc"));
        // Navigation puts the caller's coordinate into the query as latitude,longitude.
        assertEquals("google.navigation:q=59.9127,10.7405", tap(screen, "Naviger").getDataString());

        Intent saved = tap(screen, "Lagre kontakt");
        // The intent's data is the URI of the saved contact, queried here for its display name.
        try (Cursor contact = app.getContentResolver().query(saved.getData(), new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
            assertTrue(contact.moveToFirst());
            assertEquals("Trattoria Bellavista AS", contact.getString(0));
        }

        Intent share = tap(screen, "Del kontakt");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The text sits in the chooser's EXTRA_INTENT; only its start is checked, so more lines
        // may follow.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Navn: Trattoria Bellavista AS\nAdresse: Karl Johans gate 1, 0154 Oslo\nTelefon: 21 99 01 01"));

        // More info looks the number up in the directory and shows the listing.
        Intent details = tap(screen, "Se mer info fra Nummerinfo");
        assertEquals(ActivityLookupSearchResultPhone.class.getName(), details.getComponent().getClassName());
        // The lookup leaves the found listing on the application as its current contact.
        assertEquals("200001", app.getCurrentContact().getId());
    }

    @Test
    public void theLogListsTheCallsAndIsDeletedFromThePhoneOnConfirm() {
        CallRecord first = loggedCall("Kari Nordmann", "90990201", System.currentTimeMillis() - 3_600_000);
        CallRecord second = loggedCall("Kari Nordmann", "90990201", System.currentTimeMillis());
        // second is the call on show, and the log lists it before first, the newer call first.
        Activity screen = open(second, second, first);

        LinearLayout log = screen.findViewById(R.id.layCallLog);
        // A header, the two calls and the footer that deletes the log.
        assertEquals(4, log.getChildCount());
        // Child 1 is the first call after the header, the newer call.
        assertEquals(second.getTimeLabel(), ((TextView) log.getChildAt(1).findViewById(R.id.lblTime)).getText());
        // Child 3 is the footer; its click asks for confirmation in an alert dialog.
        log.getChildAt(3).performClick();
        // Only the positive button deletes; idle lets the delete and the view update finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The list is emptied entirely, header and footer included.
        assertEquals(0, log.getChildCount());
        // The rows were deleted from the call log provider, not just hidden on screen.
        try (Cursor calls = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, calls.getCount());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutAFixThereAreNoMapActionsAndAnUnknownNumberFindsNothing() {
        // With a null name the screen shows its unknown label.
        CallRecord call = loggedCall(null, "99999999", System.currentTimeMillis());
        // The caller has a coordinate but no address and the app has no fix, and the map, route
        // and navigation actions are all absent.
        ReflectionHelpers.setField(call, "coordinate", new Coordinate(59.9127, 10.7405));
        Activity screen = open(call, call);

        assertEquals("Ukjent", ((TextView) screen.findViewById(R.id.lblName)).getText().toString());
        assertEquals(List.of("Ring telefon", "Send melding", "Lagre kontakt", "Se mer info fra Nummerinfo", "Del kontakt"), actions(screen));
        // The lookup for this number starts no screen and shows the empty-result message in a
        // dialog.
        assertNull(tap(screen, "Se mer info fra Nummerinfo"));
        assertEquals(screen.getString(R.string.infoEmptySearchResult), dialogMessage());
    }
}
