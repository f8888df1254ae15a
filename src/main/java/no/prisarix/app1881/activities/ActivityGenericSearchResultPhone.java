/*
 * Shows the search response stored in the application and reacts to the result fragment's
 * callbacks. When no response is stored, the activity finishes immediately. The "cons" extra turns
 * on select mode, which changes the title and hides numbers in the list. In that mode a selection
 * sends the contact id, plus the "cid" value it was given, back to the caller instead of opening
 * details.
 */
package no.prisarix.app1881.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import e.a.a.call.SearchCallback;
import app.contact.Contact;
import app.contact.DirectoryAddress;
import app.util.AndroidUtils;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentGenericSearchResult;

/**
 * A generic search result list that is not tied to a specific search event. In select mode the chosen
 * result's id is returned to the calling activity.
 */
public class ActivityGenericSearchResultPhone extends BaseActionBarActivity implements SearchCallback {

    /**
     * Set from the "cons" extra before bindFragment runs, because the fragment's hide flag is set
     * from it there.
     */
    private boolean selectMode = false ;

    /**
     * Read from the "cid" extra and sent back unchanged with the selection. It stays -1 when the
     * extra is absent.
     */
    private int customerId = -1 ;

    /**
     * Configure the result fragment of this activity.
     */
    private void bindFragment () {

        FragmentGenericSearchResult fragment = (FragmentGenericSearchResult) getSupportFragmentManager ().findFragmentById (R.id.fragment_generic_result) ;
        if (fragment != null) {
            fragment.setSearchCallback (this) ;
            fragment.setHideNumbers (selectMode) ;
            // Called last, after the callback and the hide flag are in place.
            fragment.loadResponse (false) ;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState) ;

        Application1881 app = (Application1881) getApplication () ;

        // With nothing to show, the activity finishes without setting a layout or reading any
        // extras.
        if (!app.hasSearchResponse ()) {
            finish () ;
        } else {

            int titleId = R.string.title_activity_generic_search_result ;

            Intent intent = getIntent () ;

            customerId = intent.getIntExtra ("cid", -1) ;

            if (intent.getBooleanExtra("cons", false)) {

                titleId = R.string.title_activity_select_result_for_update ;
                selectMode = true ;
            }

            initActivityAndActionBar(R.layout.activity_generic_search_result_phone, titleId, (byte) 2) ;

            addMapAction () ;
            addSearchAction () ;
            bindFragment () ;
        }
    }

    @Override
    public void onSelected (Contact contact) {

        if (!selectMode) {

            // View the details of the result.
            Intent intent = new Intent () ;
            intent.setClass (this, ActivityLookupSearchResultPhone.class) ;
            startActivity (intent) ;
        } else {

            // A contact with no id cannot be returned, so the error dialog is shown and this
            // screen stays open.
            if (TextUtils.isEmpty (contact.getId ())) {
                AndroidUtils.showErrorDialog (this, R.string.errNo1881Id, true) ;
            } else {
                // Return the selected contact id to the calling activity.
                Intent intent = new Intent () ;
                intent.putExtra ("1id", contact.getId ()) ;
                intent.putExtra ("cid", customerId) ;
                setResult (Activity.RESULT_OK, intent) ;
                finish () ;
            }
        }
    }

    // Implementation of the SearchCallback interface.

    @Override
    public void onContactFound (DirectoryAddress address) {

        // In select mode a found address is ignored, so the user stays on the list to choose a
        // result.
        if (!selectMode) {
            Intent intent = new Intent () ;
            intent.setClass (this, ActivityMap.class) ;
            intent.putExtra ("act", 2) ;
            startActivity (intent) ;
        }
    }

    @Override
    public void onNothingFound () {
    }

    @Override
    public void onTypeChanged (byte newTypeId) {
    }
}
