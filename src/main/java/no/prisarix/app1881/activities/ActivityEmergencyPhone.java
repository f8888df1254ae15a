/*
 * Emergency screen for the phone layout: it sets up the layout, title and action bar type 2
 * through initActivityAndActionBar, then adds the map and search actions.
 */
package no.prisarix.app1881.activities;

import android.os.Bundle;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;

public class ActivityEmergencyPhone extends BaseActionBarActivity {
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		
		super.onCreate (savedInstanceState) ;
		
		initActivityAndActionBar
			( R.layout.activity_emergency_phone
			, R.string.title_activity_emergency
			, (byte) 2 
			) ;
		
		addMapAction () ;
		addSearchAction () ;
	}
}
