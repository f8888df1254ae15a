/*
 * Builds a menu screen whose rows all share one click listener, which logs an analytics event and
 * then starts an activity, opens a web page or shares text. onCreateView first caches the
 * Application1881 instance, which both the click handler and onActivityResult use, and then
 * inflates the menu and fills in the version label. Settings is opened for a result with request
 * code 103, and when that result comes back the application reloads its settings.
 */
package no.prisarix.app1881.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.Analytics;
import app.util.AndroidUtils;
import app.util.ContactSearch;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityEmergencyPhone;
import no.prisarix.app1881.activities.ActivityEmergencyTablet;
import no.prisarix.app1881.activities.ActivityPreferences;
import no.prisarix.app1881.activities.ActivitySalesmanList;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

public class FragmentMoreChoices extends Fragment {
	private Application1881 application = null;
	
	/**
	 * One listener instance serves every menu row, and onMenuClick tells the rows apart by view
	 * id.
	 */
	private final View.OnClickListener clickListener = view -> onMenuClick(view);

	/**
	 * Inflates with attachToRoot false because onCreateView returns the view for the fragment to
	 * attach. Each findViewById result is used without a null check, so every listed id must exist
	 * in this layout or a NullPointerException is thrown.
	 */
	private View inflateMenu(LayoutInflater inflater, ViewGroup parent) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_more_choices_menu, parent, false);
		if (layout != null) {
			LinearLayout mnu;
			mnu = layout.findViewById(R.id.layEmergency);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.laySettings);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layShare);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layAddSalesmanWarning);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layChangeInformation);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layCustomerService);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layPrivacyTerms);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layAbout1881);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layRegnskapstall);
			mnu.setOnClickListener(clickListener);

			TextView versionLabel = layout.findViewById(R.id.lblVersionNo);

			setVersionText(versionLabel);
		}
		return layout;
	}

	/**
	 * Joins the intro and version strings with a space and appends a fixed suffix. If either
	 * lookup throws, the fallback shows the intro and suffix without the version number.
	 */
	private void setVersionText(TextView versionLabel){
		try {
			String intro 	= getResources().getString(R.string.version_intro);
			String version 	= getResources().getString(R.string.version_no);
			versionLabel.setText(intro + " " + version + " -  Directory/Example Software");
		}
		catch (Exception ignored){
			versionLabel.setText(getResources().getString(R.string.version_intro) + " Directory/Example Software");
		}
	}
	
	/**
	 * Each matched branch logs its analytics event before acting. An id that matches no branch
	 * does nothing. The Intent created first is used only by the emergency branch.
	 */
	private void onMenuClick(View view) {
		Intent intent = new Intent();

		if (view.getId() == R.id.layEmergency) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_EMERGENCY, null);

			// application is assigned in onCreateView, so this relies on clicks arriving only
			// after the view exists.
			if (application.isTablet()) {
				intent.setClass(getActivity(), ActivityEmergencyTablet.class);
			}
			else {
				intent.setClass(getActivity(), ActivityEmergencyPhone.class);
			}
			startActivity(intent);
		}
		else if (view.getId() == R.id.layRegnskapstall) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_FINANCES, null);
			AndroidUtils.openUrl(getActivity(), "https://www.accounts.example/", R.string.capRegnskapstall, false);

		}
		else if (view.getId() == R.id.laySettings) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_SETTINGS, null);
			// Request code 103: settings screen
			startActivityForResult(new Intent(getActivity(), ActivityPreferences.class), 103);
		}
		else if (view.getId() == R.id.layShare) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_SHARE_APP, null);
			// requireActivity throws IllegalStateException when the fragment is not attached,
			// whereas getActivity would return null.
			AndroidUtils.shareTextResource(requireActivity(), R.string.capShareDialog1881, R.string.txtShare1881);
		}
		else if (view.getId() == R.id.layAddSalesmanWarning) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_SALESMAN, null);
			Intent salesmenList = new Intent();
			salesmenList.setClass(getActivity(), ActivitySalesmanList.class);
			startActivity(salesmenList);
		}
		else if (view.getId() == R.id.layChangeInformation) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_CHANGE_INFO, null);
			AndroidUtils.openUrl(getActivity(), "https://min.directory.example", R.string.capChangeInformation, false);
		}
		else if (view.getId() == R.id.layCustomerService) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_SUPPORT, null);
			AndroidUtils.openUrl(getActivity(), "https://ks.directory.example", R.string.capCustomerService, false);
		}
		else if (view.getId() == R.id.layPrivacyTerms) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_PRIVACY, null);
			AndroidUtils.openUrl(getActivity(), "https://vp.directory.example/", R.string.capAboutService, false);
		}
		else if (view.getId() == R.id.layAbout1881) {
			Analytics.logEvent(Analytics.AnalyticsEvent.MENU_ABOUT, null);
			AndroidUtils.openUrl(getActivity(), "https://om.directory.example/about", R.string.capAbout1881, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// There is no default branch, so other request codes are ignored. resultCode is never
		// checked, so code 103 reloads settings however the settings screen was closed.
		switch(requestCode) {
			case 100:
				ContactSearch.searchFromIntent(this, data);
				break;
				
			case 103:
				application.initSettings();
				break;
		}		
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, @SuppressWarnings("unused") Bundle savedInstanceState) {
		// Cached before inflating so the click handler and onActivityResult can use it.
		application = (Application1881) getActivity().getApplication();

		return inflateMenu(inflater, container);
	}
	
}
