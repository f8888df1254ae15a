package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AndroidUtils;
import app.util.AppLogger;

import java.util.Date;
import java.util.Locale;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles logging data.
 * 
 */
public final class Analytics {

	/**
	 * Screen events, reported through the log as Application1881.sendViewEvent reports page
	 * views. Unlike the statistic events, they are not stored.
	 */
	public enum AnalyticsEvent {
		MAIN_SEARCH, MAIN_NEARBY, MAIN_CALLTAXI, MAIN_CALL_LOG, MAIN_VIEW_MAP, MAIN_REALESTATE, MAIN_OPEN_MENU,
		TNS_DIALOG_CLOSE, TNS_DIALOG_MORE_INFO, ACTIONBAR_SEARCH, ACTIONBAR_MAP, ACTIONBAR_SETTINGS,
		MENU_EMERGENCY, MENU_FINANCES, MENU_SETTINGS, MENU_SHARE_APP, MENU_SALESMAN, MENU_CHANGE_INFO,
		MENU_SUPPORT, MENU_PRIVACY, MENU_ABOUT, SEARCH_RESULT_OPEN_MAP, SEARCH_RESULT_CALL_CELL,
		SEARCH_RESULT_NAVIGATE, SEARCH_RESULT_SAVE_CONTACT, SEARCH_RESULT_UPDATE_CONTACT,
		SEARCH_RESULT_SHARE_CONTACT, SEARCH_RESULT_FINANCES, SEARCH_RESULT_SMS, SEARCH_RESULT_EMAIL,
		SEARCH_RESULT_SHOW_ROUTE
	}

	/**
	 * Nothing to set up at start: each store call opens the database, which creates or upgrades its
	 * tables on first use.
	 */
	public static void initialize(Context context) {
		AppLogger.logContext(context, "Analytics.initialize");
	}

	/**
	 * Report a screen event.
	 * 
	 * @param event the event
	 * @param detail extra text for the event, or null
	 */
	public static void logEvent(AnalyticsEvent event, String detail) {
		AppLogger.logInfo("logEvent " + event + (detail != null ? " " + detail : ""));
	}

	/**
	 * Report an error that the app recovers from.
	 */
	public static void logNonFatal(String message) {
		AppLogger.logWarning("NonFatal " + message);
	}

	/**
	 * Prepare the search list for the history: entries equal to dropText are removed, and only the
	 * maxEntries newest entries are kept.
	 * 
	 * @param maxEntries the number of searches to keep
	 * @param dropText a search text that is not kept, such as the empty search
	 */
	public static void initSearchList(int maxEntries, String dropText) {
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			try {
				db.delete(DatabaseHelper.SEARCH_LIST_TABLE, DatabaseHelper.SEARCH_TEXT + "=?", new String[] { dropText });
				db.execSQL("delete from " + DatabaseHelper.SEARCH_LIST_TABLE + " where " + DatabaseHelper.ID_COLUMN
						+ " not in (select " + DatabaseHelper.ID_COLUMN + " from " + DatabaseHelper.SEARCH_LIST_TABLE
						+ " order by " + DatabaseHelper.ID_COLUMN + " desc limit ?)",
						new Object[] { Integer.valueOf(maxEntries) });
			} catch (Exception ex) {
				AppLogger.logException("InitSearchList", ex);
			}
			db.close();
		}
	}

	/**
	 * Clear the search list.
	 */
	public static void clearSearchList() {
		// Deletes every row in the table. Does nothing if the database cannot be opened.
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			db.delete(DatabaseHelper.SEARCH_LIST_TABLE, null, null);
			db.close();
		}
	}

	/**
	 * Clear the statistics.
	 */
	public static void clearStatistics() {
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			db.delete(DatabaseHelper.STATISTICS_TABLE, null, null);
			db.close();
		}
	}

	/**
	 * Clear the call history.
	 */
	public static void clearSearchHistory() {
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			db.delete(DatabaseHelper.SEARCH_HISTORY_TABLE, null, null);
			db.close();
		}
	}

	/**
	 * Fetch statistic events.
	 * 
	 * @return Statistics as a JSON formatted string
	 */
	public static String getLogJson() {
		// Any exception returns null rather than partial JSON, so callers must handle null.
		try {
			JSONArray jsonArray = new JSONArray();
			boolean hasLogs = false;
			SQLiteDatabase db = DatabaseHelper.openReadableDatabase();
			if (db != null) {
				// The three column names go in as one entry, but the query still returns EventId,
				// ListingId and time in that order, which the index reads below rely on. Rows come
				// oldest first.
				Cursor c = db.query(DatabaseHelper.STATISTICS_TABLE, new String[] {
						DatabaseHelper.EVENTID_COLUMN + ", " + DatabaseHelper.LISTINGID_COLUMN + ", "
								+ DatabaseHelper.EVENTTIME_COLUMN }, null, null, null, null,
						DatabaseHelper.EVENTTIME_COLUMN);
				if (c != null) {
					if (c.moveToFirst()) {
						hasLogs = true;
						int cc = c.getCount();
						for (int i = 0; i < cc; i++) {
							long evid = c.getLong(0); // EventId
							String lsid = c.getString(1); // ListingId
							long time = c.getLong(2); // Time

							JSONObject jListing = new JSONObject();
							jListing.put("evid", evid);
							jListing.put("lsid", lsid);
							jListing.put("tm", time);
							jsonArray.put(jListing);

							c.moveToNext();
						}
					}
					c.close();
				}
				db.close();
			}
			// Device fields are always sent. The "logs" key is left out, not sent empty, when
			// there are no rows or no database.
			JSONObject jMain = new JSONObject();
			jMain.put("anve", AndroidUtils.getSdkVersion());
			String val = AndroidUtils.getManufacturer();
			// Manufacturer and model are cut to 40 characters and the phone id to 20.
			jMain.put("devb", AndroidUtils.truncate(val, 40));
			val = AndroidUtils.getModel();
			jMain.put("devm", AndroidUtils.truncate(val, 40));
			val = AndroidUtils.getPhoneId();
			jMain.put("devi", AndroidUtils.truncate(val, 20));
			val = Application1881.getAppResources().getString(R.string.version_no);
			jMain.put("aver", val);
			if (hasLogs) {
				jMain.put("logs", jsonArray);
			}
			return jMain.toString();
		} catch (Exception ex) {
			AppLogger.logException("GetLogJSON", ex);
		}
		return null;
	}

	/**
	 * Get the last searches.
	 * 
	 * @return the saved search texts, sorted by text; empty if none
	 */
	public static String[] getLastSearches() {
		// Stays null until a row is read. No rows, no database or an exception all end as an empty
		// array, never null.
		String[] result = null;
		try {
			SQLiteDatabase db = DatabaseHelper.openReadableDatabase();
			if (db != null) {
				Cursor c = db.query(DatabaseHelper.SEARCH_LIST_TABLE, new String[] { DatabaseHelper.SEARCH_TEXT }, null,
						null, null, null, DatabaseHelper.SEARCH_TEXT);
				if (c != null) {
					if (c.moveToFirst()) {
						int cc = c.getCount();

						result = new String[cc];
						for (int i = 0; i < cc; i++) {
							result[i] = c.getString(0);
							c.moveToNext();
						}
					}
					c.close();
				}
				db.close();
			}
		} catch (Exception ex) {
			AppLogger.logException("GetLastCalls", ex);
		}
		if (result == null) {
			// Fail safe
			result = new String[0];
		}
		return result;
	}

	/**
	 * Store a statistic event.
	 * 
	 * @param eventId the event type
	 * @param listingId the listing the event belongs to
	 * @return <code>true</code> if the statistic was added successfully,
	 *         otherwise <code>false</code>
	 */
	public static boolean addStatistic(int eventId, String listingId) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.EVENTID_COLUMN, Integer.valueOf(eventId));
		values.put(DatabaseHelper.LISTINGID_COLUMN, listingId);
		// Event time is stored as milliseconds since the epoch.
		values.put(DatabaseHelper.EVENTTIME_COLUMN, Long.valueOf(new Date().getTime()));

		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			long rowId = db.insert(DatabaseHelper.STATISTICS_TABLE, null, values);
			result = rowId != -1;
			db.close();
		}
		return result;
	}

	/**
	 * Update search information.
	 * 
	 * @param searchText the text that was searched for
	 * @return <code>true</code> if a new search entry was added, otherwise <code>false</code>
	 */
	public static boolean saveLastSearch(String searchText) {
		// Trimmed and lower-cased so that "Oslo " and "oslo" share one entry, since findSearchId
		// matches this exact form. A null searchText throws here.
		searchText = searchText.trim().toLowerCase(Locale.getDefault());
		// The lookup opens and closes its own connection before this one is opened.
		long id = findSearchId(searchText);
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase();
		if (db != null) {
			try {
				// An existing entry gets its count increased, but the result stays false, so true
				// means only that a new row was added.
				if (id >= 0) {
					// Update an existing search entry
					db.execSQL("update " + DatabaseHelper.SEARCH_LIST_TABLE + " set "
							+ DatabaseHelper.LAST_SEARCHTIME + " = date('now'), " + DatabaseHelper.SEARCH_COUNT
							+ " = " + DatabaseHelper.SEARCH_COUNT + " + 1 where "
							+ DatabaseHelper.ID_COLUMN + " = " + Long.toString(id));
				} else {
					// Add a new search list entry
					ContentValues values = new ContentValues();
					values.put(DatabaseHelper.LAST_SEARCHTIME, Long.valueOf(new Date().getTime()));
					values.put(DatabaseHelper.SEARCH_TEXT, searchText);
					// New entries start at 0, so the count is the number of repeats after the
					// first search.
					values.put(DatabaseHelper.SEARCH_COUNT, Integer.valueOf(0));

					long rowId = db.insert(DatabaseHelper.SEARCH_LIST_TABLE, null, values);
					result = rowId != -1;
				}
			} catch (Exception ex) {
				AppLogger.logException("SaveLastSearch", ex);
			}
			db.close();
		}
		return result;
	}

	/**
	 * Check if a search result exists in the database.
	 * 
	 * @param searchText the normalized search text
	 * @return The search id if it was found, otherwise a negative number.
	 */
	private static long findSearchId(String searchText) {
		// -1 covers not found, no database and errors alike, so an error here leads the caller to
		// insert a new row.
		long result = -1L;
		try {
			SQLiteDatabase db = DatabaseHelper.openReadableDatabase();
			if (db != null) {
				Cursor c = db.query(DatabaseHelper.SEARCH_LIST_TABLE, new String[] { DatabaseHelper.ID_COLUMN },
						DatabaseHelper.SEARCH_TEXT + "=?", new String[] { searchText }, null, null,
						DatabaseHelper.SEARCH_TEXT);
				if (c != null) {
					if (c.moveToFirst()) {
						// Only the first matching row's id is used.
						result = c.getLong(0);
					}
					c.close();
				}
				db.close();
			}
		} catch (Exception ex) {
			AppLogger.logException("SearchExists", ex);
		}
		return result;
	}

}
