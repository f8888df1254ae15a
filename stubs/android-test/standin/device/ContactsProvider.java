// Stand-in (stubs/android-test) for the phone's contacts provider, which Robolectric does not have.
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's contacts provider (authority "com.android.contacts", ContactsContract). What the run
 * writes (raw_contacts and data rows, singly or by applyBatch) is kept in in-memory SQLite tables;
 * each raw contact is its own contact (no joining of raw contacts). Reads: contacts, raw_contacts,
 * data, data/phones (data rows with their contact_id and display_name) and phone_lookup/NUMBER
 * (contacts with a matching phone number). A test registers it:
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i);
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + columns + ")");
        // The display name is the name row's (or its given and family name), else the company.
        db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, coalesce("
                + "(SELECT coalesce(d.data1, nullif(trim(ifnull(d.data2, '') || ' ' || ifnull(d.data3, '')), '')) FROM data d"
                + " WHERE d.raw_contact_id = r._id AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'),"
                + "(SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + Organization.CONTENT_ITEM_TYPE + "'))"
                + " AS display_name, NULL AS photo_id, 0 AS starred FROM raw_contacts r");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
                + " c.photo_id AS photo_id, c.starred AS starred"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String view = path.get(0);
        String last = path.get(path.size() - 1);
        ArrayList<String> params = new ArrayList<>();
        if (args != null) {
            params.addAll(Arrays.asList(args));
        }
        String where = selection != null ? "(" + selection + ")" : "1";
        if (view.equals("phone_lookup")) {
            view = "contacts";
            where += " AND _id IN (" + contactsWithPhone(last) + ")";
        } else {
            if (view.equals("data")) {
                view = "view_data";
                if (path.size() > 1 && path.get(1).equals("phones")) {
                    where += " AND mimetype = ?";
                    params.add(Phone.CONTENT_ITEM_TYPE);
                }
            }
            if (path.size() > 1 && TextUtils.isDigitsOnly(last)) {
                where += " AND _id = ?";
                params.add(last);
            }
        }
        return db.query(view, projection, where, params.toArray(new String[0]), null, null, sortOrder);
    }

    /** The ids of the contacts holding a phone number that PhoneNumberUtils takes for this one. */
    private String contactsWithPhone(String number) {
        StringBuilder ids = new StringBuilder("-1");
        try (Cursor c = db.rawQuery("SELECT contact_id, data1 FROM view_data WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE })) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(c.getString(1), number)) {
                    ids.append(',').append(c.getLong(0));
                }
            }
        }
        return ids.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = db.insert(table, null, values);
        if (table.equals("raw_contacts")) {
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update(table, contact, "_id = ?", new String[] { String.valueOf(id) });
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Updates and deletes select their rows as queries do (data rows by contact_id too). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = uri.getPathSegments().get(0);
        return db.update(table, values, rowsOf(table, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = uri.getPathSegments().get(0);
        return db.delete(table, rowsOf(table, selection), args);
    }

    private static String rowsOf(String table, String selection) {
        return "_id IN (SELECT _id FROM " + (table.equals("data") ? "view_data" : table)
                + (selection != null ? " WHERE " + selection : "") + ")";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
