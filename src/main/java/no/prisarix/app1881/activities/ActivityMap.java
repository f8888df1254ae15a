/*
 * Shows a map that, depending on the "act" intent extra, either centres on the current position or
 * marks one place taken from the application's current contact, its current address or a saved
 * search passed in the "aci" extra. onCreate stores that request, and onResume carries it out once
 * against the bound map fragment before resetting it to -1. Taps on marker bubbles either open a
 * route or, for a contact, start a background lookup whose result is stored on the application
 * before a details screen starts. Action bar byte events 7, 8 and 9 switch the map layer, and the
 * nearby button opens proximity search at a given centre.
 */
package no.prisarix.app1881.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import e.a.a.call.ByteEventListener;
import e.a.a.call.ResultListener;
import app.contact.CallRecord;
import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;
import e.a.a.search.ContactResult;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.SearchRequest;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentMap;
import no.prisarix.app1881.fragments.FragmentProximitySearch;

/**
 * Map screen including navigation and searching
 */
public class ActivityMap extends BaseActionBarActivity implements ByteEventListener, ResultListener {
    /**
     * Set by bindMapFragment; null when the layout holds no fragment with that id.
     */
    private FragmentMap mapFragment = null;
    private Application1881 app = null;
    /**
     * Pending request: -1 means none, 0 shows the current position, and 1 to 3 choose the source
     * for showSearchResult.
     */
    private int action = -1;
    /**
     * Read from the "aci" extra and used only by operation 3.
     */
    private CallRecord savedSearch = null;

    /**
     * Show results from pushed search
     *
     * @param operation
     *            - 1 for the session contact, 2 for a place, 3 for a saved search
     */
    private void showSearchResult(int operation) {
        Contact contact = null;
        DirectoryAddress place = null;
        // Stays 3 for a contact or address; a saved search switches it to 1 and also sets the
        // title, so a saved search named X is added with title X and mode 1, while a contact gets
        // a null title and mode 3.
        int placeMode = 3;
        String placeName = null;
        String title = null;
        Coordinate position = null;

        // Get position
        if (operation == 1) {
            contact = app.getCurrentContact();
            if (contact != null && contact.hasCoordinate()) {
                position = contact.getCoordinate();
                placeName = contact.getDisplayName();
            } else {
                // finish does not return early, so the method goes on, but position is still null
                // and the marker step below is skipped.
                this.finish();
            }

        } else if (operation == 2) {
            place = app.getCurrentAddress();
            if (place != null && place.hasCoordinate()) {
                position = place.getCoordinate();
                placeName = place.getFullAddress();
            } else {
                this.finish();
            }
        } else if (operation == 3) {
            if (savedSearch != null && savedSearch.hasCoordinate()) {
                position = savedSearch.getCoordinate();
                placeName = savedSearch.getName();
                title = placeName;
                placeMode = 1;
            } else {
                this.finish();
            }
        }

        // An operation outside 1 to 3 also leaves position null, so nothing is drawn and the
        // screen stays open.
        if (position != null) {
            mapFragment.clearPlaces(false);
            // At most one of contact and place is non-null, matching the operation; both are null
            // for a saved search.
            mapFragment.addPlace(position, placeName, contact, place, title, (byte) 0, (byte) placeMode, true);
            mapFragment.scheduleFit();
        }
    }

    /**
     * Bind map fragment to UI
     */
    private void bindMapFragment() {
        // The layout is passed to initActivityAndActionBar in onCreate, so this lookup must run
        // after that call.
        mapFragment = (FragmentMap) getSupportFragmentManager().findFragmentById(R.id.fragment_map);

        if (mapFragment != null) {
            mapFragment.setListener(this);
        }
    }

    /**
     * When search result is arriving
     *
     * @param result
     *            - search result object
     */
    private void handleSearchResult(ContactResult result) {
        // Three outcomes: a failed search shows an error and logs its message, a success with no
        // contact shows an info dialog, and otherwise the details screen opens.
        if (result.isSuccessful()) {

            if (!result.isContactMissing()) {

                Contact contact = result.getOrCreateContact();
                // Stored even when null; the details intent carries no extras, so the contact is
                // handed over through this application state.
                app.setCurrentContact(contact);

                if (contact != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, ActivityLookupSearchResultPhone.class);
                    this.startActivity(intent);
                }

            } else {
                // Empty result
                AndroidUtils.showInfoDialog(this, R.string.infoEmptySearchResult);
            }

        } else {
            // Error
            AndroidUtils.showErrorDialog(this, R.string.errSearchError, true);
            AppLogger.logDebug(result.getErrorMessage());
        }
    }

    @Override
    public void onLayersClicked() {
        showMapLayerDialog();
    }

    @Override
    public void onAddressBubbleClicked(DirectoryAddress place, byte markerKind) {
        // Navigate to this object
        if (place != null && markerKind == 3) {
            // Only kind 3 opens a route; other kinds are ignored.
            AndroidUtils.openRouteMapIfReady(app, this, place.getCoordinate(), place.getFullAddress(), null);
        }
    }

    @Override
    public void onContactBubbleClicked(Contact contact, byte markerKind) {
        // Navigate to object

        if (contact != null) {
            // Marker kind 3 opens a route. Kind 2 fetches details only when a lookup is available,
            // and other kinds do nothing.
            if (markerKind == 3) {
                AndroidUtils.openRouteMapIfReady(app, this, contact.getCoordinate(), contact.getAddressLine(), contact.getId());
            } else if (markerKind == 2 && contact.hasNonZeroId()) {

                // Look up the details of this contact
                SearchRequest search = new SearchRequest();
                // Stays false unless setLookupId accepts the id; a rejected id ends the click with
                // no dialog.
                boolean searchOK = false;
                search.reset();
                search.setSearchType((byte) 2);
                searchOK = search.setLookupId(contact.getId());

                if (searchOK) {
                    // Connectivity is checked first, so an offline tap shows an error instead of a
                    // progress dialog.
                    if (AndroidUtils.hasInternetConnection()) {
                        new SearchTask(search).execute();
                    } else {
                        AndroidUtils.showErrorDialog(this, R.string.errNoInternetConnection, true);
                    }
                }
            }
        }
    }

    @Override
    public void onMapMoved() {
        // Nothing to do when the map moves
    }

    /**
     * Any id other than 7, 8 or 9 falls through the switch and does nothing.
     */
    @Override
    public void onByteEvent(byte id) {
        // Switch the map layer
        switch (id) {
            case 7:
                mapFragment.selectMapLayer();
                break;
            case 8:
                mapFragment.selectAerialLayer();
                break;
            case 9:
                mapFragment.selectHybridLayer();
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (Application1881) getApplication();
        initActivityAndActionBar(R.layout.activity_map, R.string.title_activity_map, (byte) 2);
        addSearchAction();
        setActionBarListener(this);
        bindMapFragment();

        Intent intent = getIntent();

        if (intent != null) {
            // A missing "act" extra gives 0, so a plain launch centres on the current position;
            // only a null intent leaves action at -1.
            action = intent.getIntExtra("act", 0);
            savedSearch = (CallRecord) intent.getSerializableExtra("aci");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Because action is reset to -1 below, the request runs on the first resume only, and
        // later resumes, such as returning from the details screen, leave the map unchanged.
        if (action != -1) {

            if (action == 0) {
                // Show current position
                mapFragment.setMode((byte) 1);
                mapFragment.scheduleCenter();
            } else {
                // Show search result
                mapFragment.setMode((byte) 2);
                showSearchResult(action);
            }

            action = -1;
        }
    }

    @Override
    public void onNearbyClicked(Coordinate position) {
        // The nearby button: search around the map centre
        if (position != null) {
            Intent intent = new Intent();
            // The map centre travels under the proximity search key, which
            // ActivityProximitySearchTablet reads in onCreate.
            intent.putExtra(FragmentProximitySearch.extraKey, position);
            // The tablet check picks which proximity search screen receives the intent.
            intent.setClass(this, app.isTablet() ? ActivityProximitySearchTablet.class : ActivityProximitySearchPhone.class);
            startActivity(intent);
        }
    }

    /**
     * Async task running a lookup search
     */
    private class SearchTask extends AsyncTask<String, Void, ContactResult> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute or onCancelled.
         */
        ProgressDialog dialog = null;
        SearchRequest search = null;

        /**
         * Create task around a search
         * 
         * @param search
         */
        public SearchTask(SearchRequest search) {
            this.search = search;
        }

        @Override
        protected ContactResult doInBackground(String... params) {
            // Runs off the UI thread; execute() passes no parameters and none are read.
            return search.searchForResult();
        }

        @Override
        protected void onPostExecute(ContactResult results) {
            dialog.dismiss();
            // Runs on the UI thread, where handleSearchResult may show dialogs or start the
            // details screen.
            handleSearchResult(results);
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            dialog = AndroidUtils.showProgressDialog(ActivityMap.this, R.string.lblSearchProgressDetails);
        }

    }

}
