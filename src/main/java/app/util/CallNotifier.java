/*
 * Posts a notification for an incoming or outgoing call when the caller can be identified, first
 * from the device phone book and otherwise from an online directory search. start() hands the
 * number to a background NotifyTask. The task combines the only-unknown preference with the
 * constructor's mode to decide whether a match may be shown. It then calls showCallNotification
 * with either a directory Contact or a PhoneBookEntry. The notification gets a call-back action
 * when a phone number for the caller is known, and it opens ActivityMain when tapped.
 */
package app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.contact.Contact;
import app.contact.PhoneBookEntry;
import app.contact.ContactPoint;
import app.contact.PhoneNumber;
import app.contact.UserPreferences;

import e.a.a.search.ContactResult;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.app.Application1881;

public class CallNotifier {

    /**
     * Selector read by NotifyTask together with the only-unknown preference; only the values 1 and
     * 2 are tested, so any other value behaves like neither.
     */
    private final int mode;
    private final PhoneNumber phoneNumber;
    private final Context context;

    public CallNotifier(Context context, String extraNumber, int mode) {
        this.context = context;
        // A non-null DefaultNumber.callNumber always overrides the number passed in.
        phoneNumber = new PhoneNumber(DefaultNumber.callNumber != null ? DefaultNumber.callNumber : extraNumber);
        this.mode = mode;
    }

    /**
     * Returns at once. Lookup and posting happen on the AsyncTask background thread, so the
     * notification may appear later or, if the gating rejects the match, not at all.
     */
    public void start() {
        new NotifyTask(phoneNumber).execute();
    }

    /**
     * Only one of the first two arguments is used: a non-null contact wins, and contact2 is read
     * only when contact is null. If both are null the notification still posts, with no title and
     * just the formatted number as text.
     */
    public void showCallNotification(Contact contact, PhoneBookEntry contact2, PhoneNumber phoneNumber) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_1881_app));

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender()
                .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.wear_bg));

        mBuilder.extend(wearableExtender);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentText(phoneNumber.formatNumber(false));

        String contactName = null;
        String contactPhone = null;

        if (contact != null) {
            mBuilder.setContentTitle("Tlf fra " + contact.getDisplayName());
            contactName = contact.getDisplayName();
            ContactPoint phoneContact = contact.getPhoneContact();
            if (phoneContact != null) {
                contactPhone = phoneContact.getValue();
            }
            // The address line takes precedence over the business name; with neither, no sub-text
            // is set.
            if (contact.hasAddress()){
                mBuilder.setSubText(contact.getAddressLine());
            } else if (!TextUtils.isEmpty(contact.getBusinessName())){
                mBuilder.setSubText(contact.getBusinessName());
            }
        } else if (contact2 != null) {
            mBuilder.setContentTitle("Tlf fra " + contact2.getDisplayName());
            contactName = contact2.getDisplayName();
            contactPhone = contact2.getFirstPhone();
            if (contact2.getAddressText() != null){
                mBuilder.setSubText(contact2.getAddressText());
            }
        }

        // Without a known phone number the call action is left off, so the notification can only
        // be tapped to open the app.
        if (contactPhone != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + contactPhone));
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(R.drawable.ic_dialer_wh, "Ring " + contactName, pIntent);
        }

        Intent resultIntent = new Intent(context, ActivityMain.class);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ActivityMain.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new call notification replaces the previous one rather than
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }

    private class NotifyTask extends AsyncTask<String, Void, Void> {

        private PhoneNumber number = null;

        public NotifyTask(PhoneNumber number) {
            this.number = number;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Preferences and lookups use the application context, while the notification
                // itself is built with the outer context field.
                Context context = Application1881.getAppContext();
                boolean searchInContacts = false;
                boolean notifyUnknown = UserPreferences.shouldShowOnlyUnknown(context);
                // With only-unknown on, any mode except 1 allows matches (mode 0 gives true, mode
                // 1 false); with it off, only mode 2 does.
                if (notifyUnknown) {
                    searchInContacts = (mode != 1);
                } else {
                    searchInContacts = (mode == 2);
                }

                // search phone book
                ContactSearch contacts = new ContactSearch(context);
                int records = contacts.searchByPhone(number, true);
                // A phone-book caller is shown from there, gated as a directory contact with an id.
                if (records > 0 && searchInContacts) {
                    showCallNotification(null, contacts.first(), number);
                }
                // The online lookup runs only when the phone book had no match, so one task posts
                // at most one notification.
                if (records <= 0 && AndroidUtils.hasInternetConnection() && number.isValidNorwegian()) {
                    SearchRequest search = new SearchRequest();
                    search.setSearchType((byte) 3);
                    search.setNumber(number.getNumberForDialing(false));
                    ContactResult result = search.searchForResult();
                    if (result.isSuccessful()) {
                        Contact contact = result.getOrCreateContact();
                        if (contact != null) {
                            // A directory contact with a non-zero id needs only searchInContacts.
                            // One without needs both flags, so with only-unknown off and mode 2 it
                            // is dropped.
                            if (contact.hasNonZeroId()) {
                                if (!searchInContacts) {
                                    return null;
                                }
                            } else if (!searchInContacts || !notifyUnknown) {
                                return null;
                            }
                            showCallNotification(contact, null, number);
                        }
                    }
                }
            } catch (Exception ex) {
                AppLogger.logWarningException("Util1881InOutCallLib:DoInBackground", ex);
            }
            return null;
        }
    }

}
