/*
 * Shows a list of place categories. Tapping one builds a SearchRequest with a category number and
 * a position, then runs the search on a background AsyncTask behind a progress dialog. The
 * position is a Coordinate taken from the host activity's intent under extraKey or, failing that,
 * the application's last position when its quality is above zero. canClick is cleared in
 * onPreExecute and set again after the result is handled or the task is cancelled, so taps are
 * ignored while a search runs. A parsed response is stored on the application and a tablet or
 * phone result activity is started; otherwise only the error message is logged.
 */
package no.prisarix.app1881.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.contact.Coordinate;
import e.a.a.search.SearchResponse;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.SearchRequest;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

public class FragmentProximitySearch extends Fragment {
	// Key of the location extra in the starting intent
	public static String extraKey = "fic";	
	
	private Application1881 application = null;
	/**
	 * True while no search is running; onCategoryClick checks it before starting one.
	 */
	private boolean	canClick = true;
	/**
	 * Null means no position came with the intent, so startSearch falls back to the application's
	 * last position.
	 */
	private Coordinate location = null;
	
	private final View.OnClickListener clickListener = view -> onCategoryClick(view);
	
	private View createView(LayoutInflater inflater, ViewGroup container) {
		ScrollView layout = (ScrollView) inflater.inflate(R.layout.fragment_proximity_search,container, false);
		if (layout != null) {
			LinearLayout mnu;
			mnu = layout.findViewById(R.id.layRestaurants);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layCoffeeShops);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layPubs);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layCulture);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layHotels);
			mnu.setOnClickListener(clickListener);
			mnu = layout.findViewById(R.id.layGasStations);
			mnu.setOnClickListener(clickListener);
		}
		return layout;
	}
	
	private void setSearching(boolean isSearching) {
		canClick = !isSearching;
	}
	
	/**
	 * The response is passed to the result screen through the application object, not as an intent
	 * extra.
	 */
	private void showResult(SearchResponse resp) {
		if (resp.isParsed()) {
			application.setSearchResponse(resp);
			Intent intent = new Intent();
			if (application.isTablet()) {
				intent.setClass(getActivity(), ActivitySearchResultTablet.class);
			}
			else {
				intent.setClass(getActivity(), ActivityGenericSearchResultPhone.class);
			}
			startActivity(intent);
		}
		else {
			AppLogger.logDebug(resp.getErrorMessage());
		}
	}
	
	private void startSearch(byte category) {
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.reset();
		searchRequest.setCategory(category);
		// Example: with no intent position and getLocationQuality() equal to 0, the request is
		// sent with no location set at all.
		if (location == null) {
			if (application.getLocationQuality() > 0) {
				searchRequest.setLocation(application.getLastPosition());
			}
		}
		else {
			searchRequest.setLocation(location);
		}
		// Without a connection only the error dialog is shown; no task starts and canClick stays
		// true.
		if (AndroidUtils.hasInternetConnection()) {
			new SearchTask(searchRequest).execute();
		}
		else {
			AndroidUtils.showErrorDialog(getActivity(), R.string.errNoInternetConnection, true);		
		}
	}
	
	private void onCategoryClick(View view) {
		if (canClick) {
			// Category numbers follow the row order from 0 (restaurants) to 5 (gas stations). An
			// unknown id returns before any search, so the initial 0 is always overwritten before
			// startSearch runs.
			byte categoryId = 0;
			
			if (view.getId() == R.id.layRestaurants) {
				categoryId = 0;
			}
			else if (view.getId() == R.id.layCoffeeShops) {
				categoryId = 1;
			}
			else if (view.getId() == R.id.layPubs) {
				categoryId = 2;
			}
			else if (view.getId() == R.id.layCulture) {
				categoryId = 3;
			}
			else if (view.getId() == R.id.layHotels) {
				categoryId = 4;
			}
			else if (view.getId() == R.id.layGasStations) {
				categoryId = 5;
			}			
			else {
				return;
			}
			startSearch(categoryId);
		}
	}
	
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, @SuppressWarnings("unused") Bundle savedInstanceState) {
		application = (Application1881) getActivity().getApplication();

		Intent intent = getActivity().getIntent();
		if (intent != null) {
			location = (Coordinate) intent.getSerializableExtra(extraKey);
		}

		return(createView(inflater, container));
	}
	
	/**
	 * onPreExecute runs on the UI thread before doInBackground, so progressDialog is set by the
	 * time onPostExecute or onCancelled dismisses it.
	 */
	private class SearchTask extends AsyncTask<String, Void, SearchResponse> {
		ProgressDialog progressDialog = null;
		SearchRequest searchRequest = null;
		
		public SearchTask(SearchRequest listingSearch) {
			searchRequest = listingSearch;
		}
		
		@Override
		protected SearchResponse doInBackground(String... params) {
			return(searchRequest.search());
		}

		@Override
		protected void onPostExecute(SearchResponse result) {
			// Exceptions from dismissing the dialog or starting the result screen are logged here
			// rather than raised on the UI thread.
			try {
				progressDialog.dismiss();
				showResult(result);
				setSearching(false);
			}
			catch (Exception exc) {
				AppLogger.logException("FragmentProximitySearch.AsyncHijackSearchTask.onPostExecute", exc);
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
			setSearching(false);
		}		
		
		@Override
		protected void onPreExecute() {
			setSearching(true);
			progressDialog = AndroidUtils.showProgressDialog(requireActivity(), R.string.lblSearchProgress);
		}
	}
	
}
