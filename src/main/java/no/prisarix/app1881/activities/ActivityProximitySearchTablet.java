/*
 * Tablet screen that pairs a map with a proximity search pane and is opened with an optional
 * centre coordinate under the proximity search key. With a coordinate, the map centres on it;
 * without one, the map adds headquarters, fits them into view and switches to mode 2. Action bar
 * byte events 2 and 3 hide or show the pane with a slide animation, and 7, 8 and 9 switch the map
 * layer.
 */
package no.prisarix.app1881.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import e.a.a.call.ByteEventListener;
import app.contact.Coordinate;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentMap;
import no.prisarix.app1881.fragments.FragmentProximitySearch;

public class ActivityProximitySearchTablet extends BaseActionBarActivity implements ByteEventListener {

	private FragmentManager fragmentManager = null;
	private FragmentMap mapFragment = null;
	private FragmentProximitySearch proximityFragment = null;

	/**
	 * Updates the visibility
	 * of the proximity search pane.
	 * 
	 * @param show - to show or not
	 */
	private void showProximityFragment(boolean show, boolean animation) {
		// Custom animations apply only to show or hide calls made after them in the same
		// transaction, so they are set first.
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		
		if(animation) {
			// Animate this change
			transaction.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out);
		}
		
		if(show) {
			// Show menu
			transaction.show(this.proximityFragment);
		}
		else {		
			// Hide menu
			transaction.hide(this.proximityFragment);
		}
		
		transaction.commit();
	}
	
	@Override
	public void onByteEvent(byte id) {
		// Toggle the pane or switch the map layer
		switch (id) {
		
			case 2:
				this.showProximityFragment(false, true);
				break;
				
			case 3:
				this.showProximityFragment(true, true);
				break;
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
		Coordinate position = null;
		Intent intent = this.getIntent();
		
		if(intent != null) {
			position = (Coordinate)intent.getSerializableExtra(FragmentProximitySearch.extraKey);
		}
		
		// Both fragment lookups below run after initActivityAndActionBar is given the layout that
		// contains them.
		this.fragmentManager = this.getSupportFragmentManager();
		
		initActivityAndActionBar(R.layout.activity_proximity_search_tablet, R.string.title_activity_proximity_search, (byte) 2);
		
		setActionBarListener(this);
		addSearchAction();
		addMapLayersAction();
		addHidePanelAction();
		
		
		mapFragment = (FragmentMap) this.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		
		if(position != null) {
			// Center map on this position and offer proximity search
			if(mapFragment != null) {
				mapFragment.centerOn(position, true);	
			}
		}
		else {
			// Show what's available
			if(mapFragment != null) {
				mapFragment.addHeadquarters();
				mapFragment.scheduleFit();
				mapFragment.setMode((byte) 2);
			}
		}
		
		// Looked up last; the pane toggles in onByteEvent depend on this field.
		proximityFragment = (FragmentProximitySearch)this.getSupportFragmentManager().findFragmentById(R.id.fragment_proximity_search);
	}
	
}
