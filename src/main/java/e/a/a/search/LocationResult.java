package e.a.a.search;

import app.route.Route;

public class LocationResult {
	private boolean located = false;
	private String address = null;
	private String label = "Din posisjon";
	private Route route = null;
	
	
	public String getLabel() {
		return label;
	}
	
	public Route getRoute() {
		if (route == null)
			route = new Route();
		return route;
	}
	
	public boolean isLocated() {
		return located;
	}
	
	/**
	 * A new address marks the result as not located until a route is set.
	 */
	public void setAddress(String p_sAddress) {
		located = false;
		address = p_sAddress;
	}
	
	public void setLabel(String p_sLabel) {
		label = p_sLabel;
	}

	public void setRoute(Route p_oRoute) {
		route = p_oRoute;
		// A null argument throws here. Located means the route has a points collection.
		located = p_oRoute.getPoints() != null;
	}
}
