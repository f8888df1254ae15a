/*
 * Drives the tablet search screen, where a result list fragment, a detail (lookup) fragment and a
 * map fragment share one layout. The list reports searches, selections and result sets through the
 * callback interfaces. Those callbacks place markers on the map and move the panels between four
 * visibility states kept in panelState. Map moves and bubble clicks come back from the map
 * fragment. A move may start a SearchLoadTask for the next page of the stored response; its result
 * is stored on the application and reloaded into the list. A bubble click either searches a
 * contact by id or opens the route map. initFragments must run after onCreate has set the layout.
 */
package no.prisarix.app1881.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;
import app.contact.SearchResult;
import e.a.a.call.ByteEventListener;
import e.a.a.call.ResultListener;
import e.a.a.call.SearchCallback;
import e.a.a.call.ListResultListener;
import e.a.a.search.SearchResponse;
import app.util.AndroidUtils;
import app.util.SearchRequest;

import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentGenericSearchResult;
import no.prisarix.app1881.fragments.FragmentLookupSearchResult;
import no.prisarix.app1881.fragments.FragmentMap;

public class ActivitySearchResultTablet extends BaseActionBarActivity implements SearchCallback, ListResultListener, ByteEventListener,
		ResultListener {

	/**
	 * loadTask is cleared on completion and on cancellation, so onMapMoved can tell whether a
	 * page request is still running.
	 */
	private class SearchLoadTask extends AsyncTask<String, Void, SearchResponse> {

		SearchRequest searchRequest = null;

		public SearchLoadTask(SearchRequest req) {
			searchRequest = req;
		}

		@Override
		protected SearchResponse doInBackground(String... params) {
			return searchRequest.search();
		};

		@Override
		protected void onPostExecute(SearchResponse response) {
			loadTask = null;
			onResultReceived(response);
		};

		@Override
		protected void onCancelled() {
			// onMapMoved may already hold a newer task here.
			if (loadTask == this)
				loadTask = null;
		};

		@Override
		protected void onPreExecute() {
		};
	}

	private Application1881 app = null;
	private FragmentManager fragmentManager = null;

	private FragmentMap mapFragment = null;
	private FragmentGenericSearchResult genericResultFragment = null;
	private FragmentLookupSearchResult lookupResultFragment = null;

	private SearchLoadTask loadTask = null;

	/**
	 * True only after a switch to state 0 and false after states 1 and 2; state 3 leaves it
	 * unchanged. onMapMoved starts further page loads only while it is true.
	 */
	private boolean genericVisible = true;
	/**
	 * Starts at 1, so the first setPanelState(0) in initFragments hides the detail panel.
	 */
	private byte panelState = 1;

	/**
	 * Each fragment is taken from the layout and wired only if found. When the lookup fragment
	 * exists, the result list also loads its stored response.
	 */
	private void initFragments() {

		fragmentManager = getSupportFragmentManager();

		// Get a reference to the fragments defined in the activity layout
		genericResultFragment = (FragmentGenericSearchResult) (fragmentManager.findFragmentById(R.id.fragment_generic_result));
		if (genericResultFragment != null) {
			genericResultFragment.setResultListener(this);
			genericResultFragment.setSearchCallback(this);
		}

		mapFragment = (FragmentMap) (fragmentManager.findFragmentById(R.id.fragment_map));
		if (mapFragment != null) {
			mapFragment.setMode((byte) 2);
			mapFragment.setListener(this);
		}

		lookupResultFragment = (FragmentLookupSearchResult) (fragmentManager.findFragmentById(R.id.fragment_lookup_result));
		if (lookupResultFragment != null) {
			lookupResultFragment.setResultListener(this);
			genericResultFragment.loadResponse(true);
		}

		// Initialize UI state
		setPanelState((byte) 0, false);
	}

	// Stores a usable response of the background search and shows it in the result list
	private void onResultReceived(SearchResponse response) {

		// A failed or empty response leaves the stored customer and the list as they were.
		if (response.isParsed()) {
			if (!response.isEmpty()) {
				app.setSearchResponse(response);
				genericResultFragment.loadResponse(false);
			}
		}
	}

	/**
	 * Adds a marker only when a location is known, but fits the map in either case.
	 */
	private void showDetail(Coordinate location, String header, Contact contact, DirectoryAddress address) {

		if (location != null)
			mapFragment.addPlace(location, header, contact, address, null, (byte) 0, (byte) 3, true);

		mapFragment.scheduleFit();
	}

	/**
	 * Each transition is its own committed transaction. The list slides from the left, and the
	 * detail panel in transitionLookup slides from the bottom.
	 */
	private void transitionGeneric(boolean visible, boolean animate) {

		FragmentTransaction trans = fragmentManager.beginTransaction();
		if (animate)
			trans.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out);
		if (visible)
			trans.show(genericResultFragment);
		else
			trans.hide(genericResultFragment);
		trans.commit();
	}

	private void transitionLookup(boolean visible, boolean animate) {

		FragmentTransaction trans = fragmentManager.beginTransaction();
		if (animate)
			trans.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
		if (visible)
			trans.show(lookupResultFragment);
		else
			trans.hide(lookupResultFragment);
		trans.commit();
	}

	// Panel states: 0 = result list only, 1 = list and details, 2 = details only, 3 = no panels
	private void setPanelState(byte newState, boolean animate) {

		switch (newState) {
			case 0:
				genericVisible = true;
				switch (panelState) {
					case 1:
						transitionLookup(false, animate);
						break;
					case 2:
						transitionGeneric(true, animate);
						transitionLookup(false, animate);
						break;
					case 3:
						transitionGeneric(true, animate);
						break;
				}
				break;
			case 1:
				genericVisible = false;
				switch (panelState) {
					case 0:
						transitionLookup(true, animate);
						break;
					case 2:
						transitionGeneric(true, animate);
						break;
					case 3:
						transitionGeneric(true, animate);
						transitionLookup(true, animate);
						break;
				}
				break;
			case 2:
				genericVisible = false;
				switch (panelState) {
					case 0:
						transitionGeneric(false, animate);
						transitionLookup(true, animate);
						break;
					case 1:
						transitionGeneric(false, animate);
						break;
					case 3:
						transitionLookup(true, animate);
						break;
				}
				break;
			case 3:
				switch (panelState) {
					case 0:
						transitionGeneric(false, animate);
						break;
					case 1:
						transitionLookup(false, animate);
						transitionGeneric(false, animate);
						break;
					case 2:
						transitionLookup(false, animate);
						break;
				}
				break;
		}

		panelState = newState;
	}

	@Override
	public void onLayersClicked() {
		showMapLayerDialog();
	}

	@Override
	public void onContactFound(DirectoryAddress address) {

		// Old markers are removed and only the list is shown before the found address is placed. A
		// blank address still refits the map.
		mapFragment.clearPlaces(false);
		setPanelState((byte) 0, true);

		if (!address.isBlank())
			showDetail(address.getCoordinate(), address.getFullAddress(), null, address);

		mapFragment.scheduleFit();
	}

	@Override
	public void onAddressBubbleClicked(DirectoryAddress address, byte markerKind) {

		if (address != null)
			AndroidUtils.openRouteMapIfReady(app, this, address.getCoordinate(), address.getStreetAddress(), null);
	}

	@Override
	public void onResults(ArrayList<SearchResult> results, boolean countChanged) {
		mapFragment.showPlaces(results, countChanged);
	}

	@Override
	public void onContactBubbleClicked(Contact contact, byte markerKind) {

		if (contact != null) {
			// Kind 2 looks the contact up by its id and shows its details; any other kind opens the
			// route map for the contact.
			if (markerKind == 2) {
				String contactId = contact.getId();
				if (!TextUtils.isEmpty(contactId))
					genericResultFragment.search(contactId);
			} else
				AndroidUtils.openRouteMapIfReady(app, this, contact.getCoordinate(), contact.getAddressLine(), contact.getId());
		}
	}

	@Override
	public void onMapMoved() {

		// Cancel the current loading task and schedule a new one if necessary
		if (loadTask != null) {
			// cancel(true) may interrupt the running request. loadTask is cleared here, so the
			// cancelled task's onCancelled sees a different task and leaves the field alone.
			loadTask.cancel(true);
			loadTask = null;
		}

		// If the generic panel is visible, load the rest of the results in the background
		if (genericVisible && AndroidUtils.hasInternetConnection()) {

			SearchResponse response = app.getSearchResponse();
			// Only a stored response of search type 4 that has a next request is continued, and
			// that request is limited to the map's current bounding box.
			if (response != null && response.getSearchType() == 4) {

				SearchRequest nextRequest = response.getNextRequest();
				if (nextRequest != null) {
					nextRequest.setMapBounds(mapFragment.getBoundingBox());
					loadTask = new SearchLoadTask(nextRequest);
					loadTask.execute();
				}
			}
		}
	}

	@Override
	public void onNothingFound() {

		// A search with no hits closes the detail panel: list and details becomes list only, and
		// details only becomes no panels. States 0 and 3 stay as they are.
		byte state = panelState;
		if (state == 1)
			setPanelState((byte) 0, true);
		else if (state == 2)
			setPanelState((byte) 3, true);

		genericResultFragment.notifyResultListener(false);
	}

	@Override
	public void onByteEvent(byte event) {

		switch (event) {
			case 7:
				mapFragment.selectMapLayer();
				break;
			case 8:
				mapFragment.selectAerialLayer();
				break;
			case 9:
				mapFragment.selectHybridLayer();
				break;
			// Event 2 hides the list and event 3 shows it, leaving the detail panel as it is. For
			// example, state 1 with event 2 becomes 2, and state 3 with event 3 becomes 0.
			case 2:
				// Hide the result list
				if (panelState == 0)
					setPanelState((byte) 3, true);
				else if (panelState == 1)
					setPanelState((byte) 2, true);

				break;
			case 3:
				// Show the result list
				if (panelState == 2)
					setPanelState((byte) 1, true);
				else if (panelState == 3)
					setPanelState((byte) 0, true);

				break;
		}
	}

	@Override
	public void onSelected(Contact contact) {

		// The detail panel always gets the contact. Header or footer rows appear there but get no
		// map marker.
		mapFragment.clearPlaces(true);
		setPanelState((byte) 1, true);

		lookupResultFragment.setSearchResult(contact, true);

		if (!contact.isHeaderOrFooter())
			showDetail(contact.getCoordinate(), contact.getName(), contact, null);
	}

	@Override
	public void onTypeChanged(byte searchType) {
		setPanelState((byte) 0, true);
	}

	@Override
	public void onNearbyClicked(Coordinate coord) {
	}

	@Override
	public void onSearchFinished(boolean isBlank) {
		// Clear the markers from the result searches
		mapFragment.clearPlaces(isBlank);
	}

	/**
	 * initFragments runs last because it depends on the layout set by initActivityAndActionBar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (Application1881) getApplication();

		// Initialize the activity (layout, title and the ABAR context)
		initActivityAndActionBar(R.layout.activity_search_result_tablet, R.string.title_activity_generic_search_result, (byte) 2);

		// The action bar reports its actions to this activity
		setActionBarListener(this);

		addSettingsAction();
		addSearchAction();
		addMapLayersAction();
		addHidePanelAction();

		initFragments();
	}
}
