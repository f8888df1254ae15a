package no.prisarix.app1881.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import e.a.a.call.ByteEventListener;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentMap;
import no.prisarix.app1881.fragments.FragmentMoreChoices;

/**
 * Shows a map and more choices panel on tablets
 */
public class ActivityMoreChoicesTablet extends BaseActionBarActivity implements ByteEventListener{

	private FragmentManager fragmentManager = null;
	private FragmentMap mapFragment = null;
	private FragmentMoreChoices moreChoicesFragment = null;

	/**
	 * Bind screen fragments to the UI
	 */
	private void bindFragments() {
		moreChoicesFragment = (FragmentMoreChoices)this.getSupportFragmentManager().findFragmentById(R.id.fragment_more_choices);
		mapFragment = (FragmentMap) this.getSupportFragmentManager().findFragmentById(R.id.fragment_map);

		if(mapFragment != null) {
			// The map starts with headquarters markers fitted into view, in mode 1.
			mapFragment.addHeadquarters();
			mapFragment.scheduleFit();
			mapFragment.setMode((byte) 1);
		}
	}

	/**
	 * Updates the visibility
	 * of the more choices pane.
	 * 
	 * @param show - to show or not
	 */
	private void showMoreChoices(boolean show, boolean animation) {
		// Relies on fragmentManager stored in onCreate, so this must not run before it.
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();

		// Custom animations apply only to operations added after them, so they are set before the
		// show or hide step.
		if(animation) {
			// Animate this change
			transaction.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out);
		}

		if(show) {
			// Show menu
			transaction.show(moreChoicesFragment);
		}
		else {
			// Hide menu
			transaction.hide(moreChoicesFragment);
		}

		transaction.commit();
	}

	@Override
	public void onByteEvent(byte id) {
		// Toggle the pane or switch the map layer
		switch (id) {

		// Ids 2 and 3 hide and show the choices pane with animation; ids 7 to 9 switch the map
		// layer.
		case 2:
			showMoreChoices(false, true);
			break;

		case 3:
			showMoreChoices(true, true);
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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the layout is set up because showMoreChoices depends on it.
		this.fragmentManager = this.getSupportFragmentManager();

		initActivityAndActionBar(R.layout.activity_more_choices_tablet, R.string.title_activity_more_choices, (byte) 2);
		addSearchAction();

		addMapLayersAction();
		addHidePanelAction();
		setActionBarListener(this);
		// Fragments are looked up by id in the layout, so this must follow
		// initActivityAndActionBar.
		bindFragments();
	}

}
