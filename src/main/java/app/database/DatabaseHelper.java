/*
 * Opens and sets up the app's SQLite database through the SQLiteOpenHelper callbacks: onCreate
 * builds the tables of the current schema on a new install, and onUpgrade applies the steps from
 * the stored version up to DB_VERSION. The public constants name the tables and columns that
 * callers use in their queries. Each static open method builds a new helper, so callers get a
 * separate database object and must close it themselves.
 */
package app.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppLogger;

import no.prisarix.app1881.app.Application1881;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "1881_6";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each increase
	 * needs a matching case there and the same change in onCreate.
	 */
	private static final int DB_VERSION = 3;

	// TABLE: Statistics
	public static final String STATISTICS_TABLE = "Statistics";
	public static final String ID_COLUMN = "Id";
	public static final String LISTINGID_COLUMN = "ListingID";
	/**
	 * Holds the same name as CALL_TIME; the two are columns of different tables, so they do not
	 * clash.
	 */
	public static final String EVENTTIME_COLUMN = "SearchTime";
	public static final String EVENTID_COLUMN = "EventId";

	// TABLE: SearchList
	public static final String SEARCH_LIST_TABLE = "SearchList";
	public static final String LAST_SEARCHTIME = "LastSearchTime";
	public static final String SEARCH_TEXT = "SearchText";
	public static final String SEARCH_COUNT = "SearchCount";
	
	// TABLE: Alarms
	public static final String ALARM_TABLE = "Alarms";
	public static final String ALARM_TIME = "AlarmTime";
	public static final String ALARM_TYPE = "AlarmType";
	public static final String RING_VOLUME = "RingVolume";
	public static final String RING_MODE = "RingMode";
	public static final String CALL_ITEM = "CallItemId";
	public static final String ALARM_NAME = "Name";
	public static final String PHONE_NUMBER = "PhoneNo";
	
	// TABLE: SearchHistory
	public static final String SEARCH_HISTORY_TABLE = "SearchHistory";
	public static final String LINKID1881_COLUMN = "LinkId1881";
	public static final String CALLER_PHONE = "PhoneNumber";
	public static final String CALLER_NAME = "CallerName";
	public static final String CALLER_ADDRESS = "CallerAddress";
	public static final String CALLER_LONGITUDE = "Longitude";
	public static final String CALLER_LATITUDE = "Latitude";
	public static final String CALL_TIME = "SearchTime";

	/**
	 * Takes the context from Application1881, so a helper can be built without passing a context.
	 */
	public DatabaseHelper() {
		super(Application1881.getAppContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Gets a readable database.
	 * 
	 * @return the database, or null if it was not possible.
	 */
	public static SQLiteDatabase openReadableDatabase() {
		// Errors are logged and null is returned, so every caller has to check for null before
		// using the database.
		try {
			DatabaseHelper dbHelper = new DatabaseHelper();
			return dbHelper.getReadableDatabase();
		} catch (Exception ex) {
			AppLogger.logException("GetWriteableDatabase", ex);
		}
		return null;
	}

	/**
	 * Gets a writable database.
	 * 
	 * @return the database, or null if it was not possible.
	 */
	public static SQLiteDatabase openWritableDatabase() {
		// Same as the readable version, except that the write-enabled database is returned; null
		// on failure.
		try {
			DatabaseHelper dbHelper = new DatabaseHelper();
			return dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			AppLogger.logException("GetWriteableDatabase", ex);
		}
		return null;
	}

	/** Updates DB from V1 to V2, adding name and phone number columns to the Alarms table. */
	private void upgradeToV2(SQLiteDatabase db) {
		try {
			// Adds the columns that onCreate already puts into the Alarms table, which brings a
			// version 1 table to the same shape.
			db.execSQL("alter table " + ALARM_TABLE + " add column " + ALARM_NAME + " text;");
			db.execSQL("alter table " + ALARM_TABLE + " add column " + PHONE_NUMBER + " text;");
		} catch (SQLException ex) {
			AppLogger.logException("UpdateToV2: ", ex);
		}
	}

	/** Updates DB from V2 to V3, dropping LastCall table and creating SearchHistory. */
	private void upgradeToV3(SQLiteDatabase db) {
		try {
			// Both statements share one try, so if the drop throws, the create is not run.
			db.execSQL("drop table LastCall;");
			db.execSQL("create table "
					+ SEARCH_HISTORY_TABLE
					+ " ("
					+ ID_COLUMN
					+ " integer primary key autoincrement, "
					+ CALLER_PHONE
					+ " text, "
					+ CALL_TIME
					+ " timestamp not null, "
					+ LINKID1881_COLUMN
					+ " text, "
					+ CALLER_NAME
					+ " text, "
					+ CALLER_ADDRESS
					+ " text, "
					+ CALLER_LONGITUDE
					+ " int, "
					+ CALLER_LATITUDE
					+ " int"
					+ ");");
		} catch (SQLException ex) {
			AppLogger.logException("UpdateToV3: ", ex);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Builds the whole current schema, including the columns added by upgradeToV2 and the
			// table from upgradeToV3, so a new install never runs the upgrade steps.
			db.execSQL("create table " + SEARCH_LIST_TABLE + " (" + ID_COLUMN
					+ " integer primary key autoincrement, " + SEARCH_TEXT + " text not null, "
					+ LAST_SEARCHTIME + " timestamp not null, " + SEARCH_COUNT + " int not null);");
			db.execSQL("create table " + STATISTICS_TABLE + " (" + ID_COLUMN
					+ " integer primary key autoincrement, " + LISTINGID_COLUMN + " text not null, "
					+ EVENTTIME_COLUMN + " timestamp not null, " + EVENTID_COLUMN + " int not null);");
			db.execSQL("create table " + ALARM_TABLE + " (" + ID_COLUMN
					+ " integer primary key autoincrement, " + ALARM_TIME + " timestamp not null, "
					+ ALARM_TYPE + " int not null, " + RING_VOLUME + " int, " + RING_MODE + " int, " + CALL_ITEM
					+ " int, " + ALARM_NAME + " text, " + PHONE_NUMBER + " text" +");");
			db.execSQL("create table " + SEARCH_HISTORY_TABLE + " (" + ID_COLUMN
					+ " integer primary key autoincrement, " + CALLER_PHONE + " text, " + CALL_TIME
					+ " timestamp not null, " + LINKID1881_COLUMN + " text, " + CALLER_NAME + " text, "
					+ CALLER_ADDRESS + " text, " + CALLER_LONGITUDE + " int, " + CALLER_LATITUDE + " int" 
					+ ");");
		} catch (SQLException ex) {
			// A failing statement is logged, and the create statements after it in the try are not
			// run.
			AppLogger.logException("Databasehelper Create", ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLogger.logInfo("Oppgraderer database fra " + oldVersion + " til " + newVersion + ".");
		try {
			// Cases fall through so each step runs in order: a version 1 database runs upgradeToV2
			// and then upgradeToV3, while a version 2 database runs only upgradeToV3. Any other
			// old version changes nothing.
			switch (oldVersion) {
			case 1:
				upgradeToV2(db);
				// fall-through

			case 2:
				upgradeToV3(db);
			}
		} catch (SQLException ex) {
			AppLogger.logException("UpgradeDB: ", ex);
		}
	}
}
