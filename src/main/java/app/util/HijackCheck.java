/*
 * After a call, checks in the background whether an online listing search returns a contact for
 * the dialed number, and if so opens ActivityHijackDialog with the result. The constructor starts
 * a HijackTask at once, but only while the alternative-companies preference is enabled. The task
 * needs a network connection and must pass checkCriteria against the call log and device contacts.
 * It then runs a ListingSearch with the number and the last known location.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.contact.CallRecord;
import app.contact.Coordinate;
import app.contact.UserPreferences;

import e.a.a.search.SearchResult;

import no.prisarix.app1881.activities.ActivityHijackDialog;

public class HijackCheck {

	private Context context = null;

	public HijackCheck(Context context, String phoneNumber, int duration, boolean isShowOnce){
		super();
		this.context = context;
		if (UserPreferences.isAltCompaniesEnabled(context)){
			AppLogger.logWarning("Util1881HijackLib - DoHijackCheck - " + phoneNumber + " duration " + duration);
			// duration and isShowOnce are passed through to the task and affect only
			// checkCriteria.
			new HijackTask(phoneNumber, duration, isShowOnce).execute();
		} else {
			AppLogger.logWarning("Util1881HijackLib - HijackCheck disabled");
		}
	}

	private void showNotification(SearchResult result) {
		AppLogger.logWarning("Util1881HijackLib - ShowNotification");
		try {
			Intent hijackIntent = new Intent(context, ActivityHijackDialog.class);
			hijackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK allows startActivity from a non-Activity context; a failure
			// to start is logged, not thrown.
			hijackIntent.putExtra("mix", result);
			context.startActivity(hijackIntent);
		} catch (Exception e) {
			AppLogger.logWarningException("Util1881HijackLib - ShowNotification", e);
		}
	}

	private class HijackTask extends AsyncTask<String, Void, Void> {

		private final String number;
		private final boolean isShowOnce;
		private final int duration;

		public HijackTask(String number, int duration, boolean isShowOnce){
			this.number = number;
			this.isShowOnce = isShowOnce;
			this.duration = duration;
		}

		private void search(){
			try {
				if (AndroidUtils.hasInternetConnection()){
					// The location is optional; without it the search runs on the number alone.
					Coordinate coordinate = AndroidUtils.getLastKnownLocation();
					String coordinateLog = coordinate != null ? coordinate.toString() : "no coordinate!";
					AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - starter - " + number + " koordinat " + coordinateLog);
					if (checkCriteria()) {
						AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - criterias OK");
						ListingSearch search = new ListingSearch();
						search.setNumber(number);
						if (coordinate != null){
							search.setCoordinate(coordinate);
						}
						SearchResult result = search.performSearch();
						// A dialog appears only for a successful response that contains a contact;
						// every other outcome is only logged.
						if (result.isSuccessful()){
							if (!result.isContactMissing()){
								showNotification(result);
							} else {
								AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - result is empty");
							}
						} else {
							AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - request is not ok");
						}
					}
					AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - ferdig");
				} else {
					AppLogger.logWarning("Util1881HijackLib - " + "AsyncHijackSearchTask - no internet connection");
				}
			} catch(Exception e) {
				AppLogger.logWarningException("Util1881HijackLib - " + "DoInBackground", e);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			search();
			return null;
		}

		/**
		 * Returns true only when three things hold. There is a last outgoing call. When isShowOnce
		 * is set, that call matches the number, getDuration() is zero or less, and duration exceeds
		 * 10 (10 fails, 11 passes). The number is also not in the device contacts.
		 */
		public boolean checkCriteria(){
			CallRecord lastCall = CallLogHelper.getLastOutgoingCall(context);
			boolean doSearch = false;
			String msg = null;
			if (lastCall != null) {
				// Without isShowOnce, any last outgoing call passes, whatever its number.
				if (!isShowOnce || lastCall.matchesPhone(number)){
					msg = "Util1881HijackLib - Last call matches last number - OK";
					doSearch = true;
				} else {
					msg = "Util1881HijackLib - " + number + " does not match " + lastCall.getPhoneText();
				}
			} else {
				msg = "Util1881HijackLib - no calls from Util1881CallLog.GetLastOutgoingCall";
			}
			AppLogger.logWarning(msg);
			if (doSearch){
				doSearch = false;
				if (isShowOnce) {
					// lastCall is non-null here, because doSearch can only be true after the null
					// check above.
					int seconds = lastCall.getDuration();
					doSearch = (seconds <= 0 && duration > 10);
					AppLogger.logWarning("Util1881HijackLib - Duration check: " + seconds + (doSearch ? " OK" : " Not OK"));
				} else {
					doSearch = true;
				}
			}
			if (doSearch){
				// findContactId signals no match with -1, so any saved contact, even one whose id
				// is 0, blocks the search.
				if (ContactSearch.findContactId(context, number) == -1){
					return true;
				}
			}
			return false;
		}
		
	}
	
}
