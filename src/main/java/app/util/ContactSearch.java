/*
 * Looks up device contacts through the Android contacts provider and opens, creates or refreshes
 * them in the system contacts app. An instance collects matching contact ids as PhoneBookEntry
 * objects, loads their details, and exposes them through count() and first(). The list is never
 * cleared, so repeated searches on one instance add up. findContactId wraps a one-row phone
 * search, which addContact uses to open a newly inserted contact. PhoneBookTask fetches a
 * directory record by lookup id in the background and updates an existing contact on the UI
 * thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.contact.AccountOption;
import app.contact.PhoneBookEntry;
import app.contact.PhoneNumber;

import app.database.Analytics;
import e.a.a.search.ContactResult;

import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

public class ContactSearch {

	private final Context context;
	/**
	 * Stays null until the first hit; count() and first() treat null as empty.
	 */
	private ArrayList<PhoneBookEntry> results = null;

	public ContactSearch(Context context){
		super();
		this.context = context;
	}

	private void addResult(PhoneBookEntry item){
		if (results == null){
			results = new ArrayList<>();
		}
		results.add(item);
	}

	private void addResultId(int id){
		addResult(new PhoneBookEntry(id));
	}

	public static int findContactId(Context context, String phoneNumber){
		ContactSearch search = new ContactSearch(context);
		search.searchByPhone(new PhoneNumber(phoneNumber), true);
		// Returns the provider _ID of the first match, or -1 when no row was added.
		return(search.count() > 0 ? search.first().getId() : -1);
	}

	public static void searchFromIntent(Fragment fragment, Intent intent){
		if (intent != null){
			String lookupId = intent.getStringExtra("1id");
			int id = intent.getIntExtra("cid", -1);
			// Both extras are required, a non-empty lookup id and a contact id of zero or more;
			// otherwise nothing is started.
			if (id >= 0 && !TextUtils.isEmpty(lookupId)){
				new ContactSearch.PhoneBookTask(fragment, lookupId, id).execute();
			}
		}
	}

	private static class PhoneBookTask extends AsyncTask<String, Void, Void> {
		private ContactResult result = null;
		private final String query;
		private final int id;
		private final Fragment fragment;

		public PhoneBookTask(Fragment fragment, String query, int id){
			this.query = query;
			this.id = id;
			this.fragment = fragment;
		}

		@Override
		protected Void doInBackground(String... params) {
			SearchRequest search = new SearchRequest();
			search.setSearchType((byte) 2);
			// If the lookup id is rejected, result stays null and onPostExecute reports an empty
			// search.
			if (search.setLookupId(query)) {
				this.result = search.searchForResult();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			boolean found = false;
			try {
				if (this.result != null){
					if (this.result.isSuccessful()){
						PhoneBookEntry contact2 = new PhoneBookEntry(this.result.getOrCreateContact());
						found = contact2.updateContact(fragment.getActivity(), id);
						if (found){
							ContactSearch.openContact(fragment.getActivity(), id);
						}
					}
				}
				if (!found){
					AndroidUtils.showErrorDialog(fragment.getActivity(), R.string.infoEmptySearchResult, true);
				}
			} catch (Exception ex){
				AppLogger.logException("FragmentMoreChoices.AsyncPhoneBookSearchTask.onPostExecute", ex);
			}
		}
	}

	public static void showAddContact(Activity activity, PhoneBookEntry contact2, String eventCategory){
		final ArrayList<AccountOption> accounts = AccountOption.loadGoogleAccounts(activity);
		// A preselected account skips the chooser; otherwise the user picks one of the loaded
		// Google accounts, and an empty list ends in an error dialog.
		AccountOption alternative = ((Application1881) activity.getApplication()).pickAlternativeEntry(accounts);
		if (alternative != null){
			addContact(activity, alternative, contact2, eventCategory);
		} else if (accounts.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getResources().getString(R.string.capSelectAccount));
			builder.setItems(AccountOption.toCharSequences(accounts), (dialog, which) ->
					addContact(activity, accounts.get(which), contact2, eventCategory)
			);
			builder.create().show();
		} else {
			AndroidUtils.showErrorDialog(activity, R.string.errNoAccounts, true);
		}
	}

	private static void addContact(Activity activity, AccountOption accountOption, PhoneBookEntry contact2, String eventCategory){
		if (!TextUtils.isEmpty(eventCategory)){
			Analytics.addStatistic(12, eventCategory);
		}
		// Resolves to -1 when either argument is null or the insert fails, which leads to the
		// error dialog below.
		int id = accountOption != null && contact2 != null && contact2.insertContact(activity, accountOption) ? contact2.getId() : -1;
		if (id >= 0){
			int android_id = -1;
			// Prefers the id the contacts provider reports for the new entry's first phone, and
			// falls back to the entry's own id when that lookup finds nothing.
			if (contact2.getFirstPhone() != null){
				android_id = ContactSearch.findContactId(activity, contact2.getFirstPhone());
			}
			if (android_id >= 0){
				ContactSearch.openContact(activity, android_id);
			} else {
				ContactSearch.openContact(activity, id);
			}
			AndroidUtils.showToast(activity, R.string.txtContactCreated, false);
		} else {
			AndroidUtils.showErrorDialog(activity, R.string.errCouldNotAddContact, true);
		}
	}

	public static int queryContactId(Context context, Uri contactData) {
		int id = -1;
		if (contactData != null){
			// try-with-resources closes the cursor; a null Uri, a null cursor or an empty result
			// leaves -1.
			try (Cursor c = context.getContentResolver().query(contactData, new String[] { ContactsContract.Contacts._ID }, null, null, null)){
				if (c != null) {
					if (c.moveToFirst()) {
						id = c.getInt(0);
					}
				}
			}
		}
		return id;
	}

	public static void openContact(Activity activity, int id){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		if (uri != null){
			intent.setData(Uri.withAppendedPath(uri, String.valueOf(id)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	private void loadDetails(){
		if (this.results != null){
			for(PhoneBookEntry contact2 : this.results){
				contact2.loadDetails(context);
			}
		}
	}

	public int count(){
		return results != null ? results.size() : 0;
	}

	public PhoneBookEntry first(){
		return (results != null && results.size() > 0) ? results.get(0) : null;
	}

	public int searchByPhone(PhoneNumber phoneNumber, boolean oneRowMaximum){
		if (phoneNumber == null){
			return 0;
		}
		try{
			String[] projection = new String[] {ContactsContract.Contacts._ID};
			Uri phoneLookupUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
			if (phoneLookupUri != null){
				// The dial form of the number is URI-encoded and appended to the phone-lookup
				// filter URI, which the provider matches against stored numbers.
				Uri searchContactsUri = Uri.withAppendedPath(phoneLookupUri, Uri.encode(phoneNumber.getNumberForDialing(false)));
				if (searchContactsUri != null){
					Cursor c = context.getContentResolver().query(searchContactsUri, projection, null, null, null);
					if (c != null){
						while (c.moveToNext()) {
							addResultId(c.getInt(0));
							// With oneRowMaximum only the first matching row is kept.
							if (oneRowMaximum) break;
						}
						c.close();
					}
				}
			}
			loadDetails();
		} catch(Exception ex){
			AppLogger.logException("SearchCompletePhoneNumber", ex);
		}
		// Returns count() even after an exception, and that count includes ids added by earlier
		// searches on this instance.
		return count();
	}

	public int searchByName(String name){
		int total = 0;
		try{
			String[] projection = new String[] {ContactsContract.Contacts._ID};
			if (ContactsContract.Contacts.CONTENT_URI != null){
				String selection = ContactsContract.Contacts.DISPLAY_NAME + " like ?";
				// The name is bound as an argument wrapped in % wildcards, so any display name
				// containing it matches; an empty name matches every named contact.
				String[] selectionArgs = new String[] {"%" + name + "%"};
				Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
				if (c != null){
					while(c.moveToNext()) {
						addResultId(c.getInt(0));
					}
					c.close();
				}
			}
			// Unlike searchByPhone, this returns 0 if an exception is thrown, and it loads details
			// only when something was found.
			total = count();
			if (total > 0){
				loadDetails();
			}
		} catch(Exception ex){
			AppLogger.logException("SearchContactName", ex);
		}
		return total;
	}

}
