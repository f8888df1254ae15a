/*
 * Holds one contact channel: a label, a raw value, a display value and a one-byte type. It is
 * built either directly by the constructor or from a JSON object through readFromJson, which calls
 * parseType to turn the server's type name into a constant. getContactValue prefers the display
 * value over the raw one.
 */
package app.contact;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;

public class ContactPoint implements Serializable
{
    public static final byte TYPE_UNKNOWN = 0;
    public static final byte TYPE_PHONE = 1;
    public static final byte TYPE_MOBILE = 2;
    public static final byte TYPE_ITEMCONTACT = 3;
    public static final byte TYPE_FAX = 4;
    public static final byte TYPE_TEXT = 5;
    public static final byte TYPE_EMAIL = 6;
    public static final byte TYPE_WEBSITE = 7;
    public static final byte TYPE_FACEBOOK = 8;
    public static final byte TYPE_TWITTER = 9;
    public static final byte TYPE_LINKEDIN = 10;
    public static final byte TYPE_GOOGLEPLUS = 11;

    private String label = null;
    private String value = null;
    private byte type = TYPE_UNKNOWN;
    private String displayValue = null;

    public ContactPoint() {}

    /**
     * The argument order puts displayValue before value.
     */
    public ContactPoint(byte type, String label, String displayValue, String value) {
        this.label = label;
        this.displayValue = displayValue;
        this.value = value;
        this.type = type;
    }

    /**
     * Matches the type name exactly and case-sensitively; both "Telefaks" and "Fax" give TYPE_FAX.
     * Null maps to unknown without logging. Any other unrecognised name is logged at debug level
     * and also gives unknown, so parsing never fails on an unknown type.
     */
    public static byte parseType(String value) {
        byte type;

        if (value == null)
            type = TYPE_UNKNOWN;
        else {
            if (value.compareTo("MobilePhone") == 0)
                type = TYPE_MOBILE;
            else if (value.compareTo("Phone") == 0)
                type = TYPE_PHONE;
            else if (value.compareTo("ItemContact") == 0)
                type = TYPE_ITEMCONTACT;
            else if (value.compareTo("Telefaks") == 0)
                type = TYPE_FAX;
            else if (value.compareTo("Text") == 0)
                type = TYPE_TEXT;
            else if (value.compareTo("Email") == 0)
                type = TYPE_EMAIL;
            else if (value.compareTo("WebAddress") == 0)
                type = TYPE_WEBSITE;
            else if (value.compareTo("Facebook") == 0)
                type = TYPE_FACEBOOK;
            else if (value.compareTo("Twitter") == 0)
                type = TYPE_TWITTER;
            else if (value.compareTo("LinkedIn") == 0)
                type = TYPE_LINKEDIN;
            else if (value.compareTo("GooglePlus") == 0)
                type = TYPE_GOOGLEPLUS;
            else if (value.compareTo("Fax") == 0)
                type = TYPE_FAX;
            else {
                type = TYPE_UNKNOWN;
                AppLogger.logDebug("Ukjent ValueType (Item1881ContactPoint): " + value);
            }
        }

        return type;
    }


    public byte getType() {
        return type;
    }


    /**
     * TYPE_ITEMCONTACT and TYPE_TEXT do not count.
     */
    public boolean isPhoneOrMobile() {
        return (type == TYPE_MOBILE || type == TYPE_PHONE);
    }

    public boolean isFax() {
        return (type == TYPE_FAX);
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads all four fields and returns true. An exception is logged and gives false, leaving any
     * fields already assigned in place.
     */
    public boolean readFromJson(JSONObject json) {
        boolean success = false;

        try {
            displayValue = AndroidUtils.getJsonStringOrNull(json, "DisplayValue");
            label = AndroidUtils.getJsonStringOrNull(json, "Label");
            value = AndroidUtils.getJsonStringOrNull(json, "Value");

            String typeString = AndroidUtils.getJsonStringOrNull(json, "Type");
            type = parseType(typeString);

            success = true;
        } catch (Exception ex) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881ContactPoint) ", ex);
        }

        return success;
    }


    public String getDisplayValue() {
        return displayValue;
    }


    public String getLabel() {
        return label;
    }


    /**
     * Falls back to the raw value when the display value is null or empty; for example, display ""
     * with value "abc" gives "abc".
     */
    public String getContactValue() {
        return (!TextUtils.isEmpty(displayValue)) ? displayValue : value;
    }

}
