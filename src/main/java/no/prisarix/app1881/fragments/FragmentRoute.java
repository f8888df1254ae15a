/*
 * Displays a driving route from the device's last known position to a destination set through
 * setDestination. loadRoute starts a RouteTask only when no route is held yet. The task
 * reverse-geocodes the start point into a street label and asks RouteService to fill a
 * LocationResult, then showRoute on the UI thread writes the summary labels and adds one row per
 * guidance point. onCreateView must run before loadRoute, because it sets currentLocation and
 * creates the views showRoute writes into, and setDestination must come first too because the task
 * reads destination. A result that is not located shows a toast and finishes the host activity.
 */
package no.prisarix.app1881.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.contact.Coordinate;
import app.route.Route;
import app.route.RouteGuidance;
import app.route.RouteService;
import e.a.a.search.LocationResult;
import app.util.AndroidUtils;
import app.util.AppLogger;

import java.util.List;
import java.util.Locale;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

public class FragmentRoute extends Fragment {
	private LinearLayout rootLayout = null;
	private LinearLayout pointsContainer = null;
	private Route route = null;
	private Coordinate currentLocation = null;
	private Coordinate destination = null;
	private String toName = null;
	private String fromName = null;
	
	/**
	 * i is the zero-based position in the route. The row shows i + 1, and backgrounds alternate:
	 * even i (including the first row) is light gray and odd i is white.
	 */
	private void addRoutePoint(int i, RouteGuidance rgd) {
		// Inflated with no parent; the finished row is appended to pointsContainer at the end.
		View point = View.inflate(getActivity(), R.layout.item_route_point, null);
		String msg;
		ImageView img = null;
		double rlen = rgd.getCarDistance();
		
		LinearLayout lay = point.findViewById(R.id.layRoute);
		if ((i % 2) == 1) {
			lay.setBackgroundColor(requireActivity().getResources().getColor(R.color.White, null));
		}
		else {
			lay.setBackgroundColor(requireActivity().getResources().getColor(R.color.LtGray, null));
		}

		TextView tw = point.findViewById(R.id.lblNo);
		tw.setText(String.valueOf(i + 1));
		
		tw = point.findViewById(R.id.lblDescr);
		tw.setText(rgd.getInstructionText());
				
		tw = point.findViewById(R.id.lblDistance);
		// Locale.ROOT keeps a '.' decimal separator on any device locale. For example, 1.234 is
		// shown as "1.23" and 0.0004 as "0".
		msg = (rlen < 0.001)? "0" : String.format(Locale.ROOT, "%1.2f", rlen);
		tw.setText(msg);
		
		img = point.findViewById(R.id.imgRoute);
		int ricon = R.drawable.route_unknown;
		
		// A turn direction with no case here keeps the route_unknown icon.
		switch (rgd.getTurnDirection()) {
		case CAMERA:
			ricon = R.drawable.route_speed_cam;
			break;
		case FERRY:
			ricon = R.drawable.route_ferry;
			break;
		case HARD_LEFT:
			ricon = R.drawable.route_turn_sharp_left;
			break;
		case HARD_RIGHT:
			ricon = R.drawable.route_turn_sharp_right;
			break;
		case LEFT:
			ricon = R.drawable.route_turn_left;
			break;
		case RIGHT:
			ricon = R.drawable.route_turn_right;
			break;
		case ROUNDABOUT:
			ricon = R.drawable.route_roundabout;
			break;
		case SLIGHT_LEFT:
			ricon = R.drawable.route_turn_slight_left;
			break;
		case SLIGHT_RIGHT:
			ricon = R.drawable.route_turn_slight_right;
			break;
		case STRAIGHT:
			ricon = R.drawable.route_continue;
			break;
		case TERMINAL_START:
			ricon = R.drawable.route_start;
			break;
		case TERMINAL_STOP:
			ricon = R.drawable.route_end;
			break;
		case TOLL:
			ricon = R.drawable.route_toll;
			break;
		default:
			break;
		}
		img.setImageResource(ricon);
		pointsContainer.addView(point);
	}
	
	private View createView(LayoutInflater inflater, ViewGroup container) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_route, container, false);
		if (rootLayout != null) {
			// pointsContainer is only looked up when inflation returned a layout; addRoutePoint
			// depends on it.
			pointsContainer = rootLayout.findViewById(R.id.layRoutePoints);
		}
		return(rootLayout);
	}

	private void showRoute(LocationResult locRes) {
		TextView tw;
		
		if (locRes.isLocated()) {
			route = locRes.getRoute();
			// Uses the geocoded label when there is one, otherwise the string resource for the
			// current position. toName falls back to a fixed word when setDestination was never
			// called.
			fromName = (locRes.getLabel() != null)? locRes.getLabel() : getResources().getString(R.string.routebox_currentpos);
			tw = rootLayout.findViewById(R.id.lblRouteFrom);
			tw.setText(fromName);
			tw = rootLayout.findViewById(R.id.lblRouteTo);
			if (toName == null) toName = "Destinasjon";
			tw.setText(toName);
			tw = rootLayout.findViewById(R.id.lblRouteDist);
			tw.setText(route.getDistanceText());
			tw = rootLayout.findViewById(R.id.lblRouteTime);
			tw.setText(route.getDurationText());
			tw = rootLayout.findViewById(R.id.lblRouteTollCar);
			tw.setText(route.getCarCostText());
			tw = rootLayout.findViewById(R.id.lblRouteTollTruck);
			tw.setText(route.getTruckCostText());

			List<RouteGuidance> routePoints = route.getPoints();
			// Guidance points are added in list order, and a null list leaves only the summary
			// shown.
			if (routePoints != null) {
				int len = routePoints.size();
			
				for (int i = 0; i < len; i++) {
					addRoutePoint(i, routePoints.get(i));
				}
			}
		}
		else {
			AndroidUtils.showToast(getActivity(), R.string.errRouting, true);
			requireActivity().finish();
		}
	}

	public String getFromName() {
		return(fromName);
	}

	public Route getRoute() {
		return(route);
	}
	
	public Coordinate getCurrentLocation() {
		return currentLocation;
	}

	public Coordinate getDestination() {
		return destination;
	}

	public String getToName() {
		return(toName);
	}
	
	public void loadRoute() {
		// route is set only by showRoute for a located result, so a route already shown is not
		// fetched again.
		if (route == null) {
			new RouteTask(currentLocation).execute();
		}
	}
	
	public void setDestination(double poiLat, double poiLon, String poiName) {
		// Coordinate takes latitude then longitude here, while fetchRoute below is given longitude
		// first.
		destination = new Coordinate(poiLat, poiLon);
		toName = poiName;
	}
	
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, @SuppressWarnings("unused") Bundle savedInstanceState) {
		Application1881 app = (Application1881) getActivity().getApplication();
		
		// Read once at view creation; this is the start point loadRoute passes to RouteTask.
		currentLocation = app.getLastPosition();

		return(createView(inflater, container));
	}

	private class RouteTask extends AsyncTask<String, Void, LocationResult> {
		private ProgressDialog progressDialog = null;
		private Coordinate	from = null;
		
		public RouteTask(Coordinate start) {
			from = start;
		}
		
		@Override
		protected LocationResult doInBackground(String... params) {
			// Uses the application context, so the background work does not depend on the fragment
			// still being attached.
			Context 	context = Application1881.getAppContext();
			
			LocationResult locRes = new LocationResult();
			if (from != null) {
				try {
					Geocoder geocoder = new Geocoder(context, Locale.getDefault());
					// Asks for at most one address. This blocking lookup is why it runs in
					// doInBackground, and any exception it throws is caught and logged below.
					List<Address> addresses =  geocoder .getFromLocation(from.getLatitude(), from.getLongitude(), 1); 
					
					if (addresses.size() > 0) {
						Address address = addresses.get(0);
	
						// Prefers the street name plus house number, for example "Main Street" and
						// "12" become "Main Street 12". Without a street name it uses the first
						// address line, and an empty label is not stored.
						String label = address.getThoroughfare();
						if (label == null) {
							label = address.getAddressLine(0);
						}
						else {
							if (address.getSubThoroughfare() != null) {
								label += " " + address.getSubThoroughfare(); 
							}
						}
						if (!TextUtils.isEmpty(label)) {
							locRes.setLabel(label);
						}
					}
				}
				catch (Exception exc) {
					AppLogger.logException("Addresseoppslag", exc);
				}
			}
			// The route is filled into locRes and read in showRoute
			if (locRes.getLabel() != null) {
				try {
					// The label starts as "Din posisjon", so the route is fetched also when
					// geocoding finds no address; without a position from is null, and the
					// exception is logged. Coordinates go longitude first, then latitude.
					RouteService.fetchRoute(locRes , from.getLongitude(), from.getLatitude(), 
							  							   destination.getLongitude(), destination.getLatitude(), "Directory_Android", context);
				}
				catch (Exception exc) {
					AppLogger.logException("FERD søk", exc);
				}
			}
			// Returned whether or not routing succeeded; showRoute decides by isLocated().
			return(locRes);
		}

		@Override
		protected void onPostExecute(LocationResult result) {
			// Exceptions while dismissing the dialog or filling the views are logged instead of
			// raised on the UI thread.
			try {
				progressDialog.dismiss();
				showRoute(result);
			}
			catch (Exception exc) {
				AppLogger.logException("FragmentRoute.AsyncHijackSearchTask.onPostExecute", exc);
			}
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation only closes the dialog; no route is shown.
			progressDialog.dismiss();
		}		
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog exists by the time either
			// callback dismisses it.
			progressDialog = AndroidUtils.showProgressDialog(requireActivity(), R.string.lblSearcRoute);
		}
	}	
}
