/*
 * Phone screen that shows the contact held by the application object in a result fragment, and
 * passes location fixes back to that object while the screen is visible. onCreate closes the
 * screen when no contact is held. Otherwise it builds the layout and the action bar, then gives
 * the contact to the fragment and registers this activity as the fragment's listener. Location
 * updates run only between onResume and onPause.
 */
package no.prisarix.app1881.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.contact.Contact;
import app.contact.DirectoryAddress;
import e.a.a.call.SearchCallback;
import app.util.AppLogger;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentLookupSearchResult;

/**
 * Skjermbilde som viser resultatet av et søk på mobil
 */
public class ActivityLookupSearchResultPhone extends BaseActionBarActivity implements SearchCallback, LocationListener{
	private Application1881 app=null;
	
	private void attachResultFragment()
	{
		FragmentLookupSearchResult resultFragment=(FragmentLookupSearchResult)getSupportFragmentManager().findFragmentById(R.id.fragment_lookup_result);
		if (resultFragment!=null)
		{
			resultFragment.setResultListener(this);
			// The contact comes from the application object, not from the intent, so it must be
			// set before this screen starts; onCreate checks for it before this method is called.
			resultFragment.setSearchResult(app.getCurrentContact(), false);
		}	
	}	
	
	@Override
	public void onContactFound(DirectoryAddress entry)
	{
		
	}

	@Override
	public void onNothingFound()
	{
		
	}
	
    @Override
    public void onSelected(Contact entry)
    {
       	Intent intent=new Intent();
    	// Selecting a contact opens a new instance of this same screen, which then shows whatever
    	// contact the application object holds at that moment.
    	intent.setClass(this, ActivityLookupSearchResultPhone.class);
    	startActivity(intent);       
    }

	@Override
	public void onTypeChanged(byte newType)
	{
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app=(Application1881)getApplication();
        // With no current contact the activity finishes before any layout is set, so
        // attachResultFragment never runs without a contact.
        if (!app.hasCurrentContact())
        	finish();
        else
        {
        	initActivityAndActionBar(R.layout.activity_lookup_search_result_phone, R.string.title_activity_lookup_search_result, (byte) 2);
        	addMapAction();
        	addSearchAction();
        	attachResultFragment();
        }
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
    public void onLocationChanged(Location newLocation)
    {
    	app.updateLastPosition(newLocation);
    }

    @Override 
    public void onPause()
    {
    	AppLogger.logInfo("ActivitySearchResultTablet.onPause");
    	super.onPause();
    	// This stop pairs with the start in onResume, so positions reach the application object
    	// only while the screen is in the foreground.
    	app.stopLocationUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override 
    public void onResume() 
    {
        super.onResume();
        app.startLocationUpdates(this);
    }

    @Override
	protected void onStart()
	{
		super.onStart();
	}
    
    @Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}	    
		
	@Override
	protected void onStop()
	{
		super.onStop();
	}	
	
}
