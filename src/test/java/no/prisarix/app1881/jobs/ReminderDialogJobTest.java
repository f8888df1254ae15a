/*
 * Opens the reminder dialog screen directly with an intent and checks what its OK button starts
 * for each action code. It also checks what happens with no name or number. The "mix" extra
 * selects the action, and "nam" and "phn" give the name and the number. confirm() presses OK and
 * expects the screen to finish.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityAlarmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 18, reminder dialog: the action of its intent for a contact, carried out once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDialogJobTest {

    /**
     * setup() runs the screen through create, start and resume, so its views are filled in before
     * they are read.
     */
    private static ActivityAlarmDialog open(int action, String name, String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlarmDialog.class)
                .putExtra("mix", action).putExtra("nam", name).putExtra("phn", number);
        return Robolectric.buildActivity(ActivityAlarmDialog.class, intent).setup().get();
    }

    private static String text(ActivityAlarmDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Confirms the dialog: what it hands the phone. */
    private static Intent confirm(ActivityAlarmDialog dialog) {
        dialog.findViewById(R.id.btnOk).performClick();
        // A confirmed reminder closes the dialog; the test fails if OK leaves it open.
        assertTrue(dialog.isFinishing());
        // Reads the intent that OK started, or null if it started none.
        return shadowOf(dialog).getNextStartedActivity();
    }

    @Test
    public void eachReminderIsCarriedOutOnceConfirmed() {
        ActivityAlarmDialog call = open(0, "Kari Nordmann", "90990201");
        assertEquals("Ring", text(call, R.id.lblCaption));
        assertEquals("Kari Nordmann", text(call, R.id.lblName));
        Intent dial = confirm(call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialing puts +47 in front of the stored number, so "90990201" becomes "tel:+4790990201".
        assertEquals("tel:+4790990201", dial.getDataString());

        ActivityAlarmDialog meeting = open(1, "Kari Nordmann", "90990201");
        assertEquals("Kalenderavtale", text(meeting, R.id.lblCaption));
        Intent event = confirm(meeting);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // The calendar event title is the name after a fixed prefix.
        assertEquals("Møte med Kari Nordmann", event.getStringExtra("title"));

        ActivityAlarmDialog sms = open(2, "Kari Nordmann", "90990201");
        assertEquals("Send SMS", text(sms, R.id.lblCaption));
        Intent message = confirm(sms);
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        // The SMS intent keeps the number without the country prefix.
        assertEquals("sms:90990201", message.getDataString());
    }

    @Test
    public void withoutANumberTheDialogStaysAndCancelClosesIt() {
        // A null name shows a fallback text. A null number means OK must do nothing except warn.
        ActivityAlarmDialog call = open(0, null, null);
        assertEquals("ukjent navn", text(call, R.id.lblName));
        call.findViewById(R.id.btnOk).performClick();
        // Without a number the screen stays open, starts nothing and shows a toast.
        assertFalse(call.isFinishing());
        assertNull(shadowOf(call).getNextStartedActivity());
        assertEquals(call.getString(R.string.errNoPhoneNumber), ShadowToast.getTextOfLatestToast());

        call.findViewById(R.id.btnCancel).performClick();
        assertTrue(call.isFinishing());
    }
}
