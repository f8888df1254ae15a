/*
 * Shows a route to a destination passed in the starting Intent, with a route tab and a map tab
 * over two fragments from one layout. onCreate reads the destination extras and hands them to
 * showRoute. showRoute builds the action bar, wires the tab control and both fragments, and gives
 * the destination to the route fragment before it selects the route tab. Switching tabs hides one
 * fragment and shows the other. The map tab is filled from the route fragment's current location,
 * names, destination and route, so the map shows what the route fragment last held.
 */
package no.prisarix.app1881.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import e.a.a.call.ByteEventListener;
import e.a.a.call.ResultListener;
import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentMap;
import no.prisarix.app1881.fragments.FragmentRoute;
import no.prisarix.app1881.views.ViewTabControl;

public class ActivityRouteMap extends BaseActionBarActivity implements ResultListener, ByteEventListener {

	private FragmentManager fragmentManager = null;

	private FragmentMap mapFragment = null;
	private FragmentRoute routeFragment = null;

	/**
	 * Must run from onCreate after super.onCreate. fragmentManager is taken first because the tab
	 * listener reads it as soon as tabs start firing. If the activity finishes because no last
	 * position is known, the tabs and fragments are never set up.
	 */
	private void showRoute(double destinationLat, double destinationLon, String destinationName) {
	
		fragmentManager = getSupportFragmentManager();

		// Initialize the base activity (layout, title and the ABAR context)
		initActivityAndActionBar(R.layout.activity_route_map, R.string.title_activity_route_map, (byte) 2);
		
		// Close if the current position is unknown
		Application1881 app = (Application1881) getApplication();
		if(app.getLastPosition() == null){
			finish();
			return;
		}
			
		// The action bar reports its actions to this activity
		addSearchAction();
		setActionBarListener(this);

		// Initialize the Tab control
		ViewTabControl tabLayout = (ViewTabControl) findViewById(R.id.idTabControl);
		tabLayout.setOnTabChangeListener(tabChangeListener);
		
		// Add the route and map tabs
		tabLayout.addTab(getResources().getString(R.string.tabRoute));
		tabLayout.addTab(getResources().getString(R.string.tabMap));
		
		// Get a reference to the map and route fragments
		mapFragment = (FragmentMap) (fragmentManager.findFragmentById(R.id.fragment_map));
		if(mapFragment != null){
			mapFragment.setMode((byte) 2);
			mapFragment.setListener(this);
		}
		routeFragment = (FragmentRoute) (fragmentManager.findFragmentById(R.id.fragment_route));
		if(routeFragment != null)
			routeFragment.setDestination(destinationLat, destinationLon, destinationName);
		
		// Select the route TAB, which will show the routing fragment
		tabLayout.selectTab(0);
	}
	
	private final TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// The tab id arrives as a string and is parsed as a byte: 0 is the first tab added
			// (route) and 1 the second (map). Any other value does nothing.
			byte nTabId = Byte.parseByte(tabId);
			
			// Go back to route calculation
			if(nTabId == 0){
				FragmentTransaction trans = fragmentManager.beginTransaction();
				trans.hide(mapFragment);
				trans.show(routeFragment);
				trans.commit();
				routeFragment.loadRoute();
				
			// Show route on the map
			}else if(nTabId == 1){
				FragmentTransaction trans = fragmentManager.beginTransaction();
				trans.hide(routeFragment);
				trans.show(mapFragment);
				trans.commit();
				mapFragment.showQuery(routeFragment.getCurrentLocation(), routeFragment.getFromName(), routeFragment.getDestination(), routeFragment.getToName(), routeFragment.getRoute());
			}
		};
	};
	
	@Override
	public void onLayersClicked() { showMapLayerDialog(); }
	
	@Override
	public void onNearbyClicked(Coordinate coord) { }
	
	@Override
	public void onAddressBubbleClicked(DirectoryAddress address, byte markerKind) { }

	@Override
	public void onContactBubbleClicked(Contact contact, byte markerKind) { }

	@Override
	public void onMapMoved() { }

	/**
	 * Events 7, 8 and 9 switch the map fragment to its map, aerial and hybrid layers; all other
	 * events are ignored.
	 */
	@Override
	public void onByteEvent(byte event) {
		switch(event) {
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// Missing coordinate extras default to 0, so the activity then uses a destination of
			// latitude 0, longitude 0 instead of closing. A missing name stays null.
			double destinationLat = intent.getDoubleExtra("stla", 0);
			double destinationLon = intent.getDoubleExtra("stlo", 0);
			String destinationName = intent.getStringExtra("dsc");
	
			showRoute(destinationLat, destinationLon, destinationName);
		}
		else
		{
			finish();
		}
	}
}
