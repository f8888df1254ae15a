package no.prisarix.app1881.activities;

import android.os.Bundle;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;

/**
 * Proximity search screen on phones
 */
public class ActivityProximitySearchPhone extends BaseActionBarActivity {

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivityAndActionBar(R.layout.activity_proximity_search_phone, R.string.title_activity_proximity_search, (byte) 2);

		// Unlike the choices screen, the map action is added here without a tablet check.
		addMapAction();
		addSearchAction();
	}
}
