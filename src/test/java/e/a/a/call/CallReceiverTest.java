/*
 * Drives CallReceiver end to end. Helpers send the phone's ringing or outgoing-call broadcast,
 * step the shadow telephony manager through call states and run the main looper. The tests then
 * read the notification posted with id 1 or the next started activity. Incoming calls are checked
 * for the notification's title, number, address and call action, with the directory or the phone
 * book as source, and outgoing calls for an offer of other companies of the same trade. setUp must
 * run first so background work finishes inline and the content providers are registered.
 */
package e.a.a.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityHijackDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.device.CallLogProvider;
import standin.device.ContactsProvider;

/**
 * Call-time caller lookup, driven by the phone's broadcasts and call states through CallReceiver.
 * The listeners' package is instrumented so that their clock (System.currentTimeMillis) is the
 * looper's: a long call then needs no real wait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "e.a.a.call")
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Setting a call state on this shadow reports it to the listener the receiver registered.
     */
    private ShadowTelephonyManager phone;
    private NotificationManager notificationManager;
    /**
     * Reads what was posted through notificationManager, while cancelAll on the manager itself
     * clears it between checks.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Background tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The receiver's call-log and phone-book queries go to these providers under the platform
        // authorities.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        notificationManager = app.getSystemService(NotificationManager.class);
        notifications = shadowOf(notificationManager);
    }

    /** The phone rings with this number; the call is then answered or not. */
    private void ring(String number, boolean answered) {
        // The call is already ringing with this number when the receiver registers its listener.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Delivers the broadcast, so the listener exists before the states below change.
        shadowOf(Looper.getMainLooper()).idle();
        // An answered call goes off-hook before idle. For an unanswered one both lines set idle.
        phone.setCallState(answered ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Runs the work started by the call's end, so any notification is posted before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dials the number; the call ends after the given seconds, logged by the phone as talked seconds. */
    private void dial(String number, int seconds, int talked) {
        // The number travels in EXTRA_PHONE_NUMBER, and without it the receiver creates no
        // listener.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The call stays off-hook for this many seconds of looper time, which the listener's clock
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The phone's call-log row is written after the call ends, with the talked seconds as its
        // duration. The tests use 0 for a call no one answered.
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DURATION, talked);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // One more second of looper time lets delayed work that reads this row run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void setOption(String key, boolean value) {
        // commit writes at once, so the next call already sees the option.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private CharSequence postedTitle() {
        // Id 1 is the notification these calls post. cancelAll clears it so each check starts
        // empty, and null means nothing was posted.
        Notification posted = notifications.getNotification(1);
        notificationManager.cancelAll();
        return posted != null ? posted.extras.getCharSequence(Notification.EXTRA_TITLE) : null;
    }

    @Test
    public void unansweredIncomingCallFromListedNumberIsNotifiedWithDirectoryNameAndAddress() {
        ring("21990101", false);

        Notification posted = notifications.getNotification(1);
        // For the listed number 21990101, the title carries the directory name, the text shows the
        // number in pairs and the sub text holds the address.
        assertEquals("Tlf fra Trattoria Bellavista AS", posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("21 99 01 01", posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("Karl Johans gate 1, 0154 Oslo", posted.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals("Ring Trattoria Bellavista AS", posted.actions[0].title);
        // The action's PendingIntent is unwrapped to check that it places a call straight to the
        // dialled digits.
        Intent call = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:21990101", call.getDataString());
    }

    @Test
    public void unansweredOutgoingCallToCompanyOffersOthersOfItsTradeToDial() {
        dial("21990101", 12, 0);

        // A 12-second call to a listed company with 0 talked seconds starts the offer dialog.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHijackDialog.class.getName(), started.getComponent().getClassName());
        // Android hands the intent on through a Parcel; the called company's listing has links.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent offer = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The dialog is built from the parcelled copy, so it reads only what survives parcelling.
        ActivityHijackDialog dialog = Robolectric.buildActivity(ActivityHijackDialog.class, offer).setup().get();
        assertEquals("Trattoria Bellavista AS", ((TextView) dialog.findViewById(R.id.lblName)).getText().toString());
        LinearLayout others = dialog.findViewById(R.id.idLayout);
        // Five companies of the same trade are offered, the first being Pizzeria Napoli Oslo AS.
        assertEquals(5, others.getChildCount());
        assertEquals("Pizzeria Napoli Oslo AS", ((TextView) others.getChildAt(0).findViewById(R.id.lblName)).getText().toString());

        // Clicking that row's phone button opens the dialer, not a direct call, with the number in
        // international form.
        others.getChildAt(0).findViewById(R.id.lblPhone_onPhone).performClick();
        Intent dialled = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialled.getAction());
        assertEquals("tel:+4721990112", dialled.getDataString());
    }

    @Test
    public void callOptionsGateTheNotification() {
        // With "pref_key_only_unknown" on, its default, answered calls and numbers the directory
        // does not know are shown too; outgoing calls never are.
        ring("21990101", true);
        assertEquals("Tlf fra Trattoria Bellavista AS", postedTitle());
        ring("99999999", false);
        assertEquals("Tlf fra ukjent nummer", postedTitle());
        dial("21990101", 5, 0);
        assertNull(postedTitle());
        // With it off, only unanswered calls from numbers the directory knows are shown.
        setOption("pref_key_only_unknown", false);
        ring("21990101", true);
        assertNull(postedTitle());
        ring("99999999", false);
        assertNull(postedTitle());
        dial("21990101", 5, 0);
        assertNull(postedTitle());
    }

    @Test
    public void phoneBookCallerIsShownFromThePhoneBookNotTheDirectory() {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "test");
        // The raw contact's id is the last path segment of the URI the insert returns. Each data
        // row below is tied to it.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        // Each row is a MIME type followed by column and value pairs. The stored number is spaced
        // and international, yet the local 21990101 still matches it.
        String[][] rows = {
                { StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Kari", StructuredName.FAMILY_NAME, "Privat" },
                { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+47 21 99 01 01", Phone.TYPE, "1" },
                { StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "Grensen 5", StructuredPostal.POSTCODE, "0159", StructuredPostal.CITY, "Oslo" },
        };
        for (String[] row : rows) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            data.put(ContactsContract.Data.MIMETYPE, row[0]);
            // Steps by two from index 1, so row[i] is a column and row[i + 1] its value.
            for (int i = 1; i < row.length; i += 2) {
                data.put(row[i], row[i + 1]);
            }
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }

        ring("21990101", false);
        Notification posted = notifications.getNotification(1);
        // Name, address and action all come from the phone-book entry, even though the directory
        // also lists this number.
        assertEquals("Tlf fra Kari Privat", posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Grensen 5, 0159 Oslo", posted.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals("Ring Kari Privat", posted.actions[0].title);
        // Nor are its competitors offered after an unanswered call to it.
        dial("21990101", 12, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void competitorsAreOfferedOnlyAfterLongUnansweredCallsToListedCompanies() {
        // 10 seconds is too short, 25 talked seconds means the call was answered, and an unknown
        // number has no listing. With pref_key_alt_companies off, even the 12 unanswered seconds
        // that offer companies in the test above give nothing.
        dial("21990112", 10, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        dial("21990112", 40, 25);
        assertNull(shadowOf(app).getNextStartedActivity());
        dial("99999999", 12, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        setOption("pref_key_alt_companies", false);
        dial("21990112", 12, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
