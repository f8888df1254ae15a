/*
 * Collects one contact's details from a call record, an app Contact or the Android contacts
 * provider, and writes them back to that provider. The constructors fill fields from a CallRecord
 * or Contact. loadDetails reads the provider rows of contactId once, through the name,
 * organization, address and phone loaders. insertContact sends a single batch whose first
 * operation creates the raw contact and whose data rows point back to it. updateContact first
 * resolves rawContactId, then updates the name and address rows and adds only the phone numbers
 * the contact lacks. A non-null organization marks the entry as business, which steers address,
 * website, phone and email types toward work values.
 */
package app.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.ContactSearch;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneBookEntry implements Serializable {
  /**
   * Provider contact id; -1 means none, which is set before an insert and kept when the insert
   * fails.
   */
  private int contactId = -1;
  /**
   * Id of the first raw contact row of contactId, resolved by loadRawContactId and used by
   * updateContact for direct data inserts; starts at -1.
   */
  private int rawContactId = -1;
  /**
   * Set once loadDetails has queried the provider, so later calls return without querying again.
   */
  private boolean loaded = false;
  private String displayName = null;
  /**
   * Non-null marks a business entry; loadFromContact sets it to the display name and
   * loadOrganization to the stored company, which may be null.
   */
  private String organization = null;
  private String firstName = null;
  private String middleName = null;
  private String lastName = null;
  private DirectoryAddress address = null;
  private String website = null;
  /**
   * Stored and written as a work fax number.
   */
  private String extraPhone = null;
  /**
   * Cleared when a phone query returns no rows, after which loadPhones skips the query for this
   * entry.
   */
  private boolean hasPhones = true;
  /**
   * Photo row id read by loadDetails, -1 when the column is absent or null; loadPhoto takes such
   * an id.
   */
  private int photoId = 0;
  private Bitmap photo = null;
  /**
   * Created on first add; while null, getFirstPhone returns null and the insert and update code
   * write no phone rows from it.
   */
  private ArrayList<PhoneNumber> phones = null;
  private ArrayList<Badge> emails = null;
  /**
   * Contacts provider authority passed to applyBatch.
   */
  private static final String globalAuthority = "com.android.contacts";

  public PhoneBookEntry() {
    super();
    contactId = -1;
  };

  /**
   * Only the id is kept; call loadDetails to fill the rest from the provider.
   */
  public PhoneBookEntry(int id) {
    super();
    contactId = id;
  };

  public PhoneBookEntry(CallRecord call) {
    super();
    loadFromCallLog(call);
  }

  public PhoneBookEntry(Contact contact) {
    super();
    loadFromContact(contact);
  }

  /**
   * The state byte is kept on the Badge and turned into an Android email type by getStateValue
   * when inserting.
   */
  private void addEmailEntry(String address, byte state) {
    if (emails == null) emails = new ArrayList<Badge>();
    Badge badge = new Badge(address);
    badge.setState(state);
    emails.add(badge);
  }

  /**
   * Appends one data-row insert per filled field. Every row comes from newDataInsert, so the list
   * must already hold the raw contact insert at index 0, as insertContact ensures.
   */
  private void buildInsertOperations(ArrayList<ContentProviderOperation> ops) {
    boolean business = organization != null;
    // A structured name needs both given and family names; otherwise displayName stands in, so at
    // most one name row is written.
    boolean fullName = !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
    boolean useDisplayName = !fullName && (!TextUtils.isEmpty(displayName));
    ContentProviderOperation.Builder builder;

    if (useDisplayName) {
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
      builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
      ops.add(builder.build());
    };

    if (fullName) {
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
      builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
      builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
      ops.add(builder.build());
    };

    // The company row is left out when it would repeat the display-name row: an entry built from a
    // business Contact has organization equal to displayName, so with no first and last name only
    // the name row is written.
    if (!TextUtils.isEmpty(organization) && !(useDisplayName && TextUtils.equals(organization, displayName))) {
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
      builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization);
      ops.add(builder.build());
    };

    if (emails != null)
      for (Badge email : emails) {
        builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getText());
        // business picks the work variant of the email type; each stored state byte is converted
        // by Badge.
        builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getStateValue(business));
        ops.add(builder.build());
      };

    if (phones != null)
      for (PhoneNumber phone : phones) {
        builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // Numbers are stored in international form, e.g. 91234567 parsed as Norwegian is written
        // as +4791234567.
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumberForDialing(true));
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getTypeCode(business));
        ops.add(builder.build());
      };

    if (!TextUtils.isEmpty(extraPhone)) {
      // Parsed as a PhoneNumber so the stored value is its international dialing form.
      PhoneNumber number = new PhoneNumber(extraPhone);
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
      builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number.getNumberForDialing(true));
      builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
      ops.add(builder.build());
    };

    if (address != null) {
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      // Street, post code and city are written only when present, while country and type are
      // always set.
      if (address.getStreetAddress() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress());
      if (address.getPostCode() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
      if (address.getPostArea() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getPostArea());
      builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
      builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, (business ? ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME));
      ops.add(builder.build());
    };

    if (!TextUtils.isEmpty(website)) {
      builder = newDataInsert(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
      builder.withValue(ContactsContract.CommonDataKinds.Website.URL, website);
      builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, (business ? ContactsContract.CommonDataKinds.Website.TYPE_WORK : ContactsContract.CommonDataKinds.Website.TYPE_HOME));
      ops.add(builder.build());
    };
  }

  /**
   * Parses the text and, if it is a complete number, adds it to list when one is given, else to
   * this entry's phones, which is created lazily only for that case. Incomplete numbers are
   * dropped silently. A zero type falls back to setDefaultType, e.g. 22334455 has a land-line kind
   * and so gets type 2.
   */
  private void addPhoneEntry(String phoneText, byte type, ArrayList<PhoneNumber> list) {
    if (phones == null && list == null) phones = new ArrayList<PhoneNumber>();
    PhoneNumber phone = new PhoneNumber(phoneText);
    if (phone.isComplete()) {
      if (type != 0) phone.setType(type); else phone.setDefaultType();
      if (list != null)
        list.add(phone);
      else
        phones.add(phone);
    };
  }

  // Maps an Android phone type to the internal phone type (0 = unknown)
  private static byte toPhoneType(int androidPhoneType) {
    byte phoneType = 0;
    // Types not listed, such as fax or pager, stay 0, so addPhoneEntry falls back to the number's
    // default type.
    switch (androidPhoneType) {
      case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
        phoneType = 1;
        break;
      case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
      case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
      case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
        phoneType = 2;
        break;
      case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
      case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
        phoneType = 3;
        break;
      case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
        phoneType = 4;
        break;
    };
    return phoneType;
  }

  private void loadFromCallLog(CallRecord call) {
    // Only the name, an address parsed from the call's address text and, when the call reports a
    // valid phone, its number are taken.
    displayName = call.getName();
    if (!TextUtils.isEmpty(call.getAddress())) {
      this.address = new DirectoryAddress(call.getAddress());
    };
    // OBS: Business / HOME is only determined by presence of organization name.
    if (call.isPhoneValid()) addPhoneEntry(call.getPhoneText(), (byte) 0, null);
  }

  private void loadFromContact(Contact contact) {
    // For a business contact the display name doubles as the organization, which makes the entry
    // business for all later type choices.
    boolean business = contact.hasBusinessInfo();
    displayName = contact.getDisplayName();
    if (business) organization = contact.getDisplayName();
    firstName = contact.getFirstName();
    lastName = contact.getLastName();
    if (contact.getStreetAddress() != null) address = new DirectoryAddress(contact.getStreetAddress());

    ContactPoint point;
    // The regular phone is added before the mobile, so getFirstPhone prefers it when both exist.
    point = contact.findPhoneContact();
    if (point != null) addPhoneEntry(point.getValue(), (byte) 0, null);
    point = contact.getMobileContact();
    if (point != null) addPhoneEntry(point.getValue(), (byte) 0, null);
    point = contact.getEmailContact();
    // Email state is 1 for a business contact and 3 otherwise.
    if (point != null) addEmailEntry(point.getValue(), (byte) (business ? 1 : 3));
    point = contact.getWebsiteContact();
    if (point != null) website = point.getValue();
    point = contact.getFaxContact();
    if (point != null) extraPhone = point.getValue();
  }

  /**
   * Returns defValue when the column is missing from the cursor or holds null.
   */
  private int getIntColumn(Cursor cursor, String name, int defValue) {
    int n = -1;
    int result = defValue;

    n = cursor.getColumnIndex(name);
    if (n >= 0) {
      if (cursor.isNull(n)) result = defValue; else result = cursor.getInt(n);
    };
    return result;
  }

  /**
   * Returns null when the column is missing; the cursor must already be on a row.
   */
  private String getStringColumn(Cursor cursor, String name) {
    int n = -1;
    String result = null;

    n = cursor.getColumnIndex(name);
    if (n >= 0) result = cursor.getString(n);
    return result;
  }

  // Data row insert linked to the raw contact created by the first operation of the batch
  private ContentProviderOperation.Builder newDataInsert(Uri type, String kind) {
    ContentProviderOperation.Builder builder = null;
    builder = ContentProviderOperation.newInsert(type);
    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
    builder.withValue(ContactsContract.Data.MIMETYPE, kind);
    return builder;
  }

  /**
   * True when the contact has at least one postal data row; updateContact uses this to choose
   * between updating rows and inserting a new one.
   */
  private boolean hasAddress(Context context) {
    boolean result = false;
    String[] filt = new String[] {
      String.valueOf(contactId),
      ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
    };
    Cursor cursor;

    if (ContactsContract.Data.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        null,
        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
        filt,
        null
      );

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          result = true;
        };
        cursor.close();
      };
    };
    return result;
  }

  /**
   * Reads only the first postal row. With both post code and street, a structured address is built
   * from the columns; with only a street, its text is parsed instead; otherwise address keeps its
   * previous value.
   */
  private void loadAddress(Context context) {
    String[] filt = new String[] {
      String.valueOf(contactId),
      ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
    };
    Cursor cursor;

    if (ContactsContract.Data.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        null,
        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
        filt,
        null
      );

      if (cursor != null) {
        String postCode = null;
        String streetAddress = null;
        String postArea = null;
        if (cursor.moveToFirst()) {
          postCode = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
          streetAddress = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
          postArea = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
          if (!TextUtils.isEmpty(postCode) && !TextUtils.isEmpty(streetAddress)) {
            address = new DirectoryAddress((byte) 1);
            address.setPostArea(postArea);
            address.setPostCode(postCode);
            address.setStreet(streetAddress);
          } else {
            if (!TextUtils.isEmpty(streetAddress)) {
              address = new DirectoryAddress((byte) 1);
              address.parseText(streetAddress);
            };
          };
        };
        cursor.close();
      };
    };
  }

  /**
   * Takes the company of the first organization row; a null column clears organization and with it
   * the business flag.
   */
  private void loadOrganization(Context context) {
    String[] filt = new String[] {
      String.valueOf(contactId),
      ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
    };
    Cursor cursor;

    if (ContactsContract.Data.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        null,
        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
        filt,
        null
      );

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          organization = getStringColumn(cursor, ContactsContract.CommonDataKinds.Organization.COMPANY);
        };
        cursor.close();
      };
    };
  }

  /**
   * Reads the photo blob of the Data row whose _id is photoId and decodes it. Returns null below
   * SDK 11, when no row or blob exists, or when any exception is raised, which is logged.
   */
  public static Bitmap loadPhoto(Context context, int photoId) {
    String[] filt;
    Bitmap outBitmap = null;
    Cursor cursor;

    try {
      if (AndroidUtils.getSdkVersion() >= 11) {
        filt = new String[] { String.valueOf(photoId) };
        if (ContactsContract.Data.CONTENT_URI != null) {
          cursor = context.getContentResolver().query(
          ContactsContract.Data.CONTENT_URI,
          new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
          "_id=?",
            filt,
            null
          );
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              byte[] data = cursor.getBlob(0);
              if (data != null) outBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            };
            cursor.close();
          };
        };
      };
    } catch(Exception x) {
      AppLogger.logException("Item1881PhoneBookEntry.LoadContactBitmapFromId", x);
    };
    return outBitmap;
  }

  /**
   * Copies family, given and middle names from the first structured-name row, overwriting earlier
   * values even with null; getDisplayName then prefers these over displayName.
   */
  private void loadName(Context context) {
    String[] filt = new String[] {
      String.valueOf(contactId),
      ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
    };
    Cursor cursor;

    if (ContactsContract.Data.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        null,
        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
        filt,
        null
      );

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          lastName = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
          firstName = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
          middleName = getStringColumn(cursor, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
        };
        cursor.close();
      };
    };
  }

  /**
   * Keeps the id of the first raw contact of contactId; if none exists, rawContactId is left
   * unchanged.
   */
  private void loadRawContactId(Context context) {
    Cursor cursor;

    if (ContactsContract.RawContacts.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.RawContacts.CONTENT_URI,
        new String[] { ContactsContract.RawContacts._ID },
        ContactsContract.RawContacts.CONTACT_ID + " = " + String.valueOf(contactId),
        null,
        null
      );

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          rawContactId = getIntColumn(cursor, ContactsContract.RawContacts._ID, -1);
        };
        cursor.close();
      };
    };
  }

  /**
   * Unlike addPhoneEntry, the number is kept without a completeness check; null is ignored.
   */
  public void addPhone(PhoneNumber number) {
    if (number != null) {
      if (phones == null) phones = new ArrayList<PhoneNumber>();
      phones.add(number);
    };
  }

  public String getAddressText() {
    return (address != null) ? address.getFullAddress() : "";
  }

  /**
   * Returns the first phone in domestic form for Norwegian numbers, e.g. +4791234567 becomes
   * 91234567; null when there are none.
   */
  public String getFirstPhone() {
    if (phones != null && phones.size() > 0) {
      return phones.get(0).getNumberForDialing(false);
    };
    return null;
  }

  public int getId() {
    return contactId;
  }

  /**
   * Picks the first available of: first, middle and last name joined with spaces; first and last
   * name; displayName; organization; then a fixed fallback text. For example, first A and last C
   * with no middle name gives A C.
   */
  public String getDisplayName() {
    if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(middleName) && !TextUtils.isEmpty(lastName)) {
      return firstName + " " + middleName + " " + lastName;
    } else {
      if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
        return firstName + " " + lastName;
      } else {
        if (!TextUtils.isEmpty(displayName)) return displayName;
        if (!TextUtils.isEmpty(organization)) return organization;
        return "ukjent nummer";
      }
    }
  }

/**
 * The raw contact insert goes first so that every data row built by buildInsertOperations can
 * back-reference index 0. The raw contact URI returned for that operation is resolved to a contact
 * id by ContactSearch. Any exception is logged and gives false, because contactId was reset to -1
 * beforehand.
 */
public boolean insertContact(Activity app, AccountOption account) {     // in the Android contacts database
  ArrayList<ContentProviderOperation> ops;                              // List of updates and inserts
  ContentProviderOperation.Builder builder;                             // Raw contact insert operation
  ContentProviderResult[] rsls;                                         // List of result from each operation

  contactId = -1;                                                       // Unknown/no Contact ID. An invalid value!

  try {
    ops = new ArrayList<ContentProviderOperation>();

    builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
    builder.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, account.getAccountType());
    builder.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, account.getAccountName());

    ops.add(builder.build());
    buildInsertOperations(ops);
    rsls = app.getContentResolver().applyBatch(globalAuthority, ops);
    if (rsls.length > 0) {
      contactId = ContactSearch.queryContactId(app, rsls[0].uri);
    };
  } catch (Exception x) {
    AppLogger.logDebug("InsertContact: " + x.toString());
  };
  return (contactId >= 0);                                              // Must NOT be an invalid value
}

@Override
public String toString() {
  return getDisplayName();
}

/**
 * Queries the provider at most once per entry; contactId must be set first. The first Data row
 * supplies display name and photo id, then the name, organization, address and phone loaders fill
 * the rest, with phones going into this entry's own list. Returns false only when the Data URI is
 * unavailable.
 */
public boolean loadDetails(Context context) {
  String[] filt;
  Cursor cursor;

  if (!loaded) {
    filt = new String[] { String.valueOf(contactId) };
    if (ContactsContract.Data.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        new String[] { ContactsContract.Data.DISPLAY_NAME,
                       ContactsContract.Data.PHOTO_ID, ContactsContract.Data.STARRED, ContactsContract.Data.PHOTO_ID
                     },
        "contact_id=?",
        filt,
        null
      );
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          displayName = getStringColumn(cursor, ContactsContract.Data.DISPLAY_NAME);
          photoId = getIntColumn(cursor, ContactsContract.Data.PHOTO_ID, -1);
        };
        cursor.close();
      };

      loadName(context);
      loadOrganization(context);
      loadAddress(context);
      loadPhones(context, null);
      loaded = true;
    };
  };
  return loaded;
}

/**
 * Appends every complete phone number of contactId, to list if one is given or else to this
 * entry's phones, mapping each row's Android type through toPhoneType. Zero rows clear hasPhones,
 * and once it is cleared no query runs and list stays as it was. Always returns true.
 */
public boolean loadPhones(Context context, ArrayList<PhoneNumber> list) {
  String[] filt;
  Cursor cursor;

  if (hasPhones) {
    filt = new String[] { String.valueOf(contactId) };
    if (ContactsContract.CommonDataKinds.Phone.CONTENT_URI != null) {
      cursor = context.getContentResolver().query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        new String[] {
          ContactsContract.CommonDataKinds.Phone.NUMBER,
          ContactsContract.CommonDataKinds.Phone.TYPE
        },
        "contact_id=?",
        filt,
        null
      );
      if (cursor != null) {
        int n;
        String phoneNumber;
        int cnt = cursor.getCount();
        if (cnt == 0) {
          hasPhones = false;
        } else {
          for (int i=0; i<cnt; i++) {
            cursor.moveToPosition(i);
            phoneNumber = cursor.getString(0);
            n = toPhoneType(cursor.getInt(1));
            addPhoneEntry(phoneNumber, (byte) n, list);
          }
        };
        cursor.close();
      };
    };
  };
  return true;
}

public void setDisplayName(String name) {
  displayName = name;
}

/**
 * Writes this entry into an existing contact in one batch: updates its name rows, updates or
 * inserts its postal address and inserts phone numbers it lacks. contactId is stored and its raw
 * contact id resolved first, since inserted rows need it. Returns true when the batch applies
 * without an exception.
 */
public boolean updateContact(Activity root, int contactId) {            // in the Android contacts database
  boolean business = organization != null;                              // Has business name (Organization)?
  boolean canSetName = !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
  ArrayList<ContentProviderOperation> ops = null;
  ArrayList<PhoneNumber> matches = null;
  ContentProviderOperation.Builder builder = null;
  boolean result = false;

  this.contactId = contactId;
  this.loadRawContactId(root);

  ops = new ArrayList<ContentProviderOperation>();

  // This updates every existing structured-name row of the contact. If the contact has none, the
  // update changes nothing, because an update never inserts. With no name to write it is left out.
  builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
  builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
  if (!TextUtils.isEmpty(displayName))
    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
  if (canSetName) {
    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
  };
  // No name value means no name operation at all.
  if (!TextUtils.isEmpty(displayName) || canSetName)
    ops.add(builder.build());

  if (address != null) {
    // Existing postal rows are all updated in place; when there are none, a new row is attached to
    // rawContactId.
    if (hasAddress(root)) {
      builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
      builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[] { String.valueOf(this.contactId), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE });
      if (address.getStreetAddress() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress());
      if (address.getPostCode() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
      if (address.getPostArea() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getPostArea());
      builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
      if (business)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
      else
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
    } else {
      builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
      builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, this.rawContactId);
      builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      if (address.getStreetAddress() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress());
      if (address.getPostCode() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
      if (address.getPostArea() != null)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getPostArea());
      builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
      if (business)
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
      else
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
    };
    ops.add(builder.build());
  };

  // Only phone numbers not already stored on the contact are inserted
  matches = new ArrayList<PhoneNumber>();
  // Stored numbers go into matches rather than phones, so the entry's own list is compared but not
  // extended. A stored 91234567 matches +47 912 34 567 here, so that number is not inserted again.
  loadPhones(root, matches);
  if (this.phones != null)
    for (PhoneNumber addition : phones) {
      if (!PhoneNumber.containsNumber(addition, matches)) {
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, this.rawContactId);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, addition.getNumberForDialing(true));
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, addition.getTypeCode(business));
        ops.add(builder.build());
      };
    };

  try {
    root.getContentResolver().applyBatch(globalAuthority, ops);
    result = true;                                                      // Successful
  } catch (Exception x) {
    AppLogger.logDebug("UpdateContact: " + x.toString());
  };

  return result;
}

}
