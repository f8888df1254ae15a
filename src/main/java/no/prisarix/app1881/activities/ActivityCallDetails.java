/*
 * Hosts the call details fragment inside the shared action bar activity and registers itself as
 * that fragment's result listener. Selecting a contact opens the lookup result screen. The other
 * search callbacks do nothing.
 */
package no.prisarix.app1881.activities;

import android.content.Intent;
import android.os.Bundle;

import e.a.a.call.SearchCallback;
import app.contact.Contact;
import app.contact.DirectoryAddress;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentCallDetails;

public class ActivityCallDetails extends BaseActionBarActivity implements SearchCallback {

    /**
     * Runs after initActivityAndActionBar, which receives the layout declaring this fragment. If the fragment
     * is missing, binding is skipped.
     */
    private void bindFragment () {
        FragmentCallDetails fragment = (FragmentCallDetails) getSupportFragmentManager ().findFragmentById (R.id.fragment_call_details) ;
        if (fragment != null) {
            fragment.setResultListener (this) ;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState) ;

        // This layout declares the fragment, so this call has to come before bindFragment.
        initActivityAndActionBar
                ( R.layout.activity_call_details_phone
                        , R.string.title_activity_call_details
                        , (byte) 2
                ) ;

        addMapAction () ;
        addSearchAction () ;
        bindFragment () ;
    }

    @Override
    public void onSelected (Contact contact) {

        // No extras are added, and the contact argument is not used.
        Intent intent = new Intent () ;
        intent.setClass (this, ActivityLookupSearchResultPhone.class) ;
        startActivity (intent) ;
    }

    // Implementation of the SearchCallback interface.

    @Override
    public void onContactFound (DirectoryAddress address) {
    }

    @Override
    public void onNothingFound () {
    }

    @Override
    public void onTypeChanged (byte newTypeId) {
    }
}
