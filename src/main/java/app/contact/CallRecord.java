/*
 * Models one call-log or message entry for display. Setters fill phone, type, time, duration, row
 * id and name, and getters turn them into icons, date and time labels, a street name and a share
 * text. Phone checks and formatting are delegated to PhoneNumber, and the numeric call type drives
 * both the icon choice and the isCall and isSms classification.
 */
package app.contact;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import no.prisarix.app1881.R;

public class CallRecord implements Serializable {
    private PhoneNumber phone = null;
    private String note = null;
    private int callType = 0;
    /**
     * rowId, threadId, position, photoId and duration use -1 to mean unset.
     */
    private long rowId = -1;
    private long threadId = -1;
    private Date timestamp = null;
    private String listingId = null;
    private int position = -1;
    private int photoId = -1;
    private int duration = -1;
    private String name = null;
    private String address = null;
    private String detail = null;
    private Coordinate coordinate = null;
    @SuppressWarnings("unused")
    private byte flags = 0;

    public String getAddress() {
        return address;
    }

    public int getCallType() {
        return callType;
    }

    // App-specific call types: 1 outgoing call, 2-3 incoming call, 4 incoming SMS, 5 outgoing SMS, 6 rejected
    public int getCallIcon() {
        switch (callType) {
            case 1:
                return R.drawable.ic_call_out;
            case 2:
            case 3:
                return R.drawable.ic_call_in;
            case 4:
                return R.drawable.ic_sms_in;
            case 5:
                return R.drawable.ic_sms_out;
            case 6:
                return R.drawable.ic_rejected;
            default:
                return R.drawable.ic_next;
        }
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public int getDuration() {
        return duration;
    }

    public String getListingId() {
        return listingId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getDetail() {
        return detail;
    }

    public int getPhotoId() {
        return photoId;
    }

    /**
     * The name line is always present because getName falls back to a placeholder. Address and
     * phone lines appear only when non-empty, so a record with neither yields just the name line
     * plus the trailing attribution.
     */
    public String buildShareText() {
        String result = "Navn: " + getName();
        final String address = getAddress();
        if (!TextUtils.isEmpty(address)) {
            result += "\nAdresse: " + address;
        }
        final String phone = getPhoneText();
        if (!TextUtils.isEmpty(phone)) {
            result += "\nTelefon: " + phone;
        }
        result += "\n\nDelt via Katalogappen";
        return result;
    }

    /**
     * Returns the text before the first comma, e.g. "AB 1, CD" gives "AB 1". A comma at index 0 or
     * 1, no comma, or empty text returns the address unchanged.
     */
    public String getStreetName() {
        if (!TextUtils.isEmpty(address)) {
            final int index = address.indexOf(',');
            if (index >= 2) {
                return address.substring(0, index);
            }
        }
        return address;
    }

    /**
     * The cutoff is local midnight today moved back seven days, so today and the seven previous
     * days show a weekday name and anything older shows day and short month. A call seven days ago
     * at noon is after that midnight and still gets a weekday name; a null timestamp gives "--".
     */
    public CharSequence getDateLabel() {
        String label;
        CharSequence result;
        if (timestamp != null) {
            final Calendar weekAgoTime = Calendar.getInstance();
            weekAgoTime.setTime(new Date());
            weekAgoTime.set(Calendar.HOUR_OF_DAY, 0);
            weekAgoTime.set(Calendar.MINUTE, 0);
            weekAgoTime.set(Calendar.SECOND, 0);
            weekAgoTime.set(Calendar.MILLISECOND, 0);
            weekAgoTime.add(Calendar.DAY_OF_YEAR, -7);
            final Date weekAgoDate = weekAgoTime.getTime();
            final long weekAgoLong = weekAgoDate.getTime();
            if (timestamp.getTime() >= weekAgoLong) {
                label = "EEEE";
            } else {
                label = "dd MMM";
            }
            result = DateFormat.format(label, timestamp).toString();
        } else {
            result = "--";
        }
        return result;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "Ukjent";
        } else {
            return name;
        }
    }

    public String getPhoneText() {
        return (phone != null) ? phone.toString() : null;
    }

    public CharSequence getTimeLabel() {
        if (timestamp != null) {
            return DateFormat.format("kk:mm", timestamp).toString();
        } else {
            return "--";
        }
    }

    public long getThreadId() {
        return threadId;
    }

    public void setCallType(final int callType) {
        this.callType = callType;
    }

    /**
     * Wraps the raw text in a new PhoneNumber each time, replacing any earlier number.
     */
    public void setPhone(final String phone) {
        this.phone = new PhoneNumber(phone);
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = new Date(timestamp);
    }

    public void setRowId(final long rowId) {
        this.rowId = rowId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getFormattedPhone() {
        return phone.getNumberForDialing(false);
    }

    /**
     * A null, empty or "0" listing id counts as none.
     */
    public boolean hasListingId() {
        boolean result = !TextUtils.isEmpty(listingId);
        if (result) {
            result = !TextUtils.equals(listingId, "0");
        }
        return result;
    }

    public boolean hasCoordinate() {
        return coordinate != null;
    }

    /**
     * Only a positive id counts as a photo; the default -1 does not.
     */
    public boolean hasPhoto() {
        return photoId > 0;
    }

    public boolean isPhoneValid() {
        return (phone != null && phone.isComplete());
    }

    /**
     * Types 1 to 3 are calls and 4 to 5 messages; type 6 and the default 0 are neither.
     */
    public boolean isCall() {
        return callType == 1 || callType == 3 || callType == 2;
    }

    public boolean isSms() {
        return callType == 4 || callType == 5;
    }

    public boolean matchesPhone(final String text) {
        return phone != null && phone.matchesQuery(text);
    }

    /**
     * Unlike isPhoneValid, this asks PhoneNumber whether the number is valid Norwegian rather than
     * complete; both return false when no phone was set.
     */
    public boolean hasPhone() {
        return phone != null && phone.isValidNorwegian();
    }

    public void setNote(final String note) {
        this.note = note;
    }
}
