/*
 * Parses free phone text into a country code, a local number and a kind, then formats, compares
 * and classifies it for the contacts code. The constructor does all the parsing. A number it
 * cannot place, and empty text, leave number and countryCode null and kind 0, so isComplete is
 * false. Norwegian +47 numbers keep their local part separate from the code, and getTypeCode maps
 * the separately set type to an Android phone type.
 */
package app.contact;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneNumber implements Serializable {              // A Norwegian phone number
  private String number = null;
  /**
   * Three characters such as +47; only +47 counts as Norwegian.
   */
  private String countryCode = null;
  private byte type = 0;                                        // 1 = Mobile (work), 2 = phone (home/private, could also be work), 3 = Work
  /**
   * Set by the constructor: 0 invalid, 1 mobile (first digit 4 or 9), 2 land line, 3 first digit
   * 8, 4 short number, 5 international.
   */
  private byte kind = 0;

  /**
   * Keeps only dialable characters and turns a leading 00 into +. More than 8 characters means the
   * first three are the country code, e.g. +47 912 34 567 becomes +4791234567, with code +47,
   * number 91234567 and kind 1. A Norwegian number must then be 3 to 5 or exactly 8 long; any
   * other length empties all fields. A non-+47 code keeps the rest as kind 5, e.g. 004412345678
   * gives code +44 and number 12345678.
   */
  public PhoneNumber(String phoneText) {                        // Builds a ready-to-format phone number
    super();

    if (!TextUtils.isEmpty(phoneText)) {
      StringBuilder builder = new StringBuilder();
      for (char ch : phoneText.toCharArray()) {
        if (PhoneNumberUtils.isReallyDialable(ch)) {
          builder.append(ch);                                   // Saves only characters that make up a dialable phone number
        };
      };

      int len = builder.length();
      boolean norwegian = true;                                 // Treated as a domestic number
      if (builder.toString().startsWith("00")) {                // The country code start with 0. A Non E-164 format
        builder = new StringBuilder(builder.toString().replaceFirst("00", "+"));
        len = builder.length();                                 // Characters were erased, must recalculate
      };

      if (len > 8) {                                            // Get countryCode + save local number at right-end
        this.countryCode = builder.substring(0, 3);
        builder = new StringBuilder(builder.substring(3));
        len = builder.length();
        norwegian = this.isNorwegian();                         // Only +47 numbers are treated as domestic
      };

      if (norwegian) {
        // Short numbers always get +47, even when a longer text was split first.
        if (len >= 3 && len <= 5) {                             // Short number, only 3, 4 or 5 digits!
          this.kind = 4;
          this.number = builder.toString();
          this.countryCode = "+47";
        } else {
          if (len == 8) {
            this.number = builder.toString();
            if (this.countryCode == null) this.countryCode = "+47";
            char first = this.number.charAt(0);
            switch (first) {
              case '4':
                this.kind = 1;                                  // Mobile
                break;
              case '8':
                this.kind = 3;
                break;
              case '9':
                this.kind = 1;                                  // Mobile
                break;
              default:
                this.kind = 2;                                  // Land line
                break;
            };
          } else {
            this.kind = 0;                                      // Invalid/unsupported
            this.number = null;
            this.countryCode = null;
          }
        }
      } else {
        this.kind = 5;                                          // International
        this.number = builder.toString();                       // saves the whole thing
      }
    }
  };

  private boolean isNorwegian() {
    return (!TextUtils.isEmpty(this.countryCode) && this.countryCode.compareTo("+47") == 0);
  };

  public static boolean containsNumber(PhoneNumber number, ArrayList<PhoneNumber> list) {
    boolean result = false;

    for (PhoneNumber variant : list) {
      if (number.matchesNumber(variant)) {
        result = true;
        break;
      };
    };
    return result;
  }

  /**
   * Checks format only, independent of the parser: after spaces are removed, every non-digit must
   * be dialable, and the digit count must be 5 to 12. For example, +47 912 34 567 has 10 digits
   * and passes.
   */
  public static boolean isValidPhoneNumber(String phoneNumber) {// Validates the format only
    boolean isValid = true;
    int minDigitsAllowed = 5;
    int maxDigitsAllowed = 12;
    if (TextUtils.isEmpty(phoneNumber)) return false;

    phoneNumber = phoneNumber.replaceAll(" ", "");              // Erase all spaces
    char[] theChars = phoneNumber.toCharArray();
    int numberOfDigits = 0;

    for (char ch : theChars) {
      if (ch >= '0' && ch <= '9') numberOfDigits++;
      else {
        if (!PhoneNumberUtils.isReallyDialable(ch)) return false;
      };
    };
    if (numberOfDigits < minDigitsAllowed ||
        numberOfDigits > maxDigitsAllowed) isValid = false;
    return isValid;
  }

  /**
   * Uses the type field, not kind: types 1 and 2 take their work variants for business entries, 3
   * is always work, 4 home and anything else other. The value is a boxed Android constant.
   */
  public Object getTypeCode(boolean business) {
    Object code;                                                // Phone type for the Android contacts database
    switch (this.type) {
      case 1: code = (business) ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE; break;
      case 2: code = (business) ? Phone.TYPE_WORK : Phone.TYPE_HOME; break;
      case 3: code = Phone.TYPE_WORK; break;
      case 4: code = Phone.TYPE_HOME; break;
      default: code = Phone.TYPE_OTHER; break;
    };
    return code;
  };

  /**
   * Gives code plus number when international is asked or the number is foreign, otherwise the
   * bare number, which is null for an unparsed number.
   */
  public String getNumberForDialing(boolean international) {
    if ((international || !this.isNorwegian()) && this.countryCode != null && this.number != null) {
      return this.countryCode + this.number;
    } else {
      return ((this.number != null) ? this.number : null);
    }
  }

  /**
   * Incomplete numbers are returned raw. Kinds 1 and 3 are grouped 3-2-3, e.g. 91234567 becomes
   * 912 34 567, and kind 2 as 2-2-2-2, e.g. 22334455 becomes 22 33 44 55. The country code and a
   * space are prefixed unless the domestic Norwegian form is asked; kind 5 always gets the prefix.
   */
  public String formatNumber(boolean international) {
    String s;

    if (this.isComplete()) {
      switch (this.kind) {
        // Mobile
        case 1:
        case 3: s = this.number.substring(0, 3) + " " + this.number.substring(3, 5) + " " + this.number.substring(5, 8); break;
        // Land line
        case 2: s = this.number.substring(0, 2) + " " + this.number.substring(2, 4) + " " + this.number.substring(4, 6) + " " + this.number.substring(6, 8); break;
        case 4: s = this.number; break;
        // International number, never apply countryCode, domestic assumptions.
        case 5: s = this.number; international = true; break;   // Sets number without modifications
        default:
          s = null;
          break;
      };
      if (!international && this.isNorwegian()) {
      } else {
        s = this.countryCode + " " + s;
      }
    } else {
      s = this.number;
    };
    return s;
  }

  /**
   * Requires a complete +47 number of 8 or 5 digits, so 3- and 4-digit short numbers fail.
   */
  public boolean isValidNorwegian() {
    boolean b = this.isComplete();
    if (b) {
      if (this.number.length() == 8 || this.number.length() == 5) b = true; else b = false;
    };
    if (b) b = this.isNorwegian();
    return b;
  }

  /**
   * Both numbers must be complete; PhoneNumberUtils.compare then decides on the joined code and
   * number.
   */
  public boolean matchesNumber(PhoneNumber other) {
    boolean found = false;

    if (other != null && other.isComplete() && this.isComplete()) {
      found = PhoneNumberUtils.compare(other.countryCode + other.number, this.countryCode + this.number);
    };
    return found;
  }

  public boolean isComplete() {
    return this.number != null && this.countryCode != null && this.kind != 0;
  }

  /**
   * Substring test on the international form; false when there is no number.
   */
  public boolean matchesQuery(String filter) {
    boolean result = false;
    String fullNumber = this.getNumberForDialing(true);

    if (fullNumber != null) {
      result = fullNumber.contains(filter);
    };
    return result;
  }

  /**
   * A mobile kind gives type 1, everything else type 2.
   */
  public void setDefaultType() {
    if (this.kind == 1) {                                       // Mobile
      this.type = 1;
    } else {
      this.type = 2;
    }
  }

  public void setType(byte phoneType) {
    this.type = phoneType;
  }

  @Override
  public String toString() {
    // Norwegian numbers print in domestic form, others with their country code.
    return formatNumber(!this.isNorwegian());
  }
}
