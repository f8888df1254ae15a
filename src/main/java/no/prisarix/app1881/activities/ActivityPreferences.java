/*
 * Builds the preference screen from XML and wires one shared click listener that dispatches on the
 * preference key to clear logs, pick a stored account, generate test searches or open the ad
 * consent form. loadPreferences attaches that listener to some entries and removes the test data
 * and call log entries from the main category. Account selection loads the device's accounts into
 * a field that the dialog callback later indexes, so the list and the dialog must come from the
 * same selectAccount call.
 */
package no.prisarix.app1881.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import app.ads.ConsentManager;
import app.database.Analytics;
import app.contact.AccountOption;
import app.contact.UserPreferences;
import app.util.AndroidUtils;

import java.util.ArrayList;

import no.prisarix.app1881.R;

/**
 * Application preferences XML based screen
 */
public class ActivityPreferences extends PreferenceActivity {
	/**
	 * Filled by selectAccount and read by onAccountSelected; null until the first selection.
	 */
	private ArrayList<AccountOption> accounts = null;
	private final DialogInterface.OnClickListener accountListener = (dialog, index) -> onAccountSelected(dialog, index);
	/**
	 * Each key is tested separately and matches at most one branch; returning true reports the
	 * click as handled.
	 */
	private final Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			if(TextUtils.equals(preference.getKey(), "pref_key_empty_log")) {
				AndroidUtils.showConfirmDialog(ActivityPreferences.this, R.string.txtEmtptySearchLog, emptySearchLogListener);
			}

			if(TextUtils.equals(preference.getKey(), "pref_key_empty_call_log")) {
				AndroidUtils.showConfirmDialog(ActivityPreferences.this, R.string.txtEmtptyCallLog, emptyCallLogListener);
			}

			if(TextUtils.equals(preference.getKey(), "pref_key_select_account")) {
				selectAccount();
			}

			if(TextUtils.equals(preference.getKey(), "pref_key_gen_test_data")) {
				generateTestData();
			}

			if(TextUtils.equals(preference.getKey(), "pref_key_ad_personalization")) {
				showAdPersonalization();
			}

			return true;
		}

	};

	/**
	 * Passed to showConfirmDialog, so clearing happens from the dialog callback rather than
	 * directly in the preference click.
	 */
	private final DialogInterface.OnClickListener emptySearchLogListener = (dialog, id)-> Analytics.clearSearchList();
	private final DialogInterface.OnClickListener emptyCallLogListener = (dialog, id)-> Analytics.clearSearchHistory();

	/**
	 * For the developers
	 * Generates one of each search
	 */
	private void generateTestData() {
		// Nine fixed searches are saved in this order before the confirmation message.
		Analytics.saveLastSearch("exampleco");
		Analytics.saveLastSearch("ola nordmann");
		Analytics.saveLastSearch("rørlegger");
		Analytics.saveLastSearch("kari nordmann");
		Analytics.saveLastSearch("per testesen");
		Analytics.saveLastSearch("40000000");

		Analytics.saveLastSearch("Namsos skatt");
		Analytics.saveLastSearch("Testfirma AS");
		Analytics.saveLastSearch("Bølgen & Moi");

		AndroidUtils.showInfoMessage(this,"Testdata er opprettet");
	}

	/**
	 * Load preferences to the UI
	 */
	private void loadPreferences(){
		// The XML must be added before findPreference can find any key below; each lookup is
		// null-checked because a key may be absent.
		addPreferencesFromResource(R.xml.preferences);
		Preference clearSearch = findPreference("pref_key_empty_log");

		if(clearSearch!=null){
			clearSearch.setOnPreferenceClickListener(preferenceClickListener);
		}

		Preference selectAccount = findPreference("pref_key_select_account");

		if(selectAccount!=null){
			selectAccount.setOnPreferenceClickListener(preferenceClickListener);
		}

		Preference genTestData = findPreference("pref_key_gen_test_data");

		if(genTestData!=null){
			// The entry is removed only when both it and the main category are found.
			PreferenceCategory mainCat = (PreferenceCategory)findPreference("pref_key_main_cat");

			if(mainCat!=null){
				mainCat.removePreference(genTestData);
			}
		}

		Preference clearCallDetails = findPreference("pref_key_empty_call_log");

		if(clearCallDetails!=null){
			PreferenceCategory mainCat = (PreferenceCategory)findPreference("pref_key_main_cat");

			if(mainCat!=null){
				mainCat.removePreference(clearCallDetails);
			}
		}

		Preference personalization = findPreference("pref_key_ad_personalization");

		if(personalization != null){
			personalization.setOnPreferenceClickListener(preferenceClickListener);
		}
	}

	/**
	 * Let user pick account to get stored in app
	 */
	private void selectAccount() {
		// Reloaded on each call, replacing the list that onAccountSelected will index.
		accounts = AccountOption.loadGoogleAccounts(this);
		AlertDialog.Builder builder = null;
		int n = accounts.size();
		AccountOption account = null;
		CharSequence[] accountArray = null;
		Resources res = getResources();
		String savedAccount = null;
		int index = -1;
		UserPreferences prefs = null;

		if(n == 0){
			// No accounts available to choose from
			AndroidUtils.showInfoDialog(this, R.string.errNoAccounts);
		}
		else if(n == 1){
			// A single account available to choose from
			account = accounts.get(0);
			// With one account, its name is only shown in a message; nothing is saved and no
			// choice dialog opens.
			AndroidUtils.showInfoMessage(ActivityPreferences.this, String.format(res.getString(R.string.txtOneAccountOnly), account.getAccountName()));
		}
		else {
			// Let user select this account
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getString(R.string.capSelectAccount));
			// A null listener means OK just closes the dialog.
			builder.setPositiveButton(R.string.btnOK, null);

			// Map strings of account
			accountArray = AccountOption.toCharSequences(accounts);

			// Use earlier saved value
			index = -1;
			prefs = new UserPreferences();
			prefs.load(this);

			// Example: with saved account "b" and accounts a, b, c, the loop stops at i = 1, which
			// is then preselected; the first matching name wins.
			if(!TextUtils.isEmpty(prefs.getSelectedAccount())) {
				savedAccount = prefs.getSelectedAccount();

				for(int i = 0; i < n; i++) {
					account = accounts.get(i);

					if(TextUtils.equals(savedAccount, account.getAccountName()))
					{
						index = i;
						break;
					}
				}
			}

			// Show alert
			// With no saved account, or a saved one no longer on the device, the plain list is
			// shown; otherwise the saved account is preselected.
			if(index < 0) {
				// setItems closes the dialog when an item is tapped, while single choice keeps it
				// open until OK; in both cases each tap saves at once through accountListener.
				builder.setItems(accountArray, accountListener);
			}
			else {
				builder.setSingleChoiceItems(accountArray, index, accountListener);
			}

			builder.create().show();
		}

	}

	/*
	 * Manage Ad Personalization
	 */
	private void showAdPersonalization() {
		// A new ConsentManager is created for each click.
		ConsentManager consentManager = new ConsentManager(this);
		consentManager.showConsentForm();
	}

	/**
	 * Save this account
	 *
	 * @param dialog - the current dialog
	 * @param index - selected index
	 */
	private void onAccountSelected(DialogInterface dialog, int index) {
		// index points into accounts as loaded by the latest selectAccount call.
		UserPreferences.saveSelectedAccount(this, accounts.get(index).getAccountName());
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPreferences();
	}

}
