package e.a.a.search;

import app.route.Route;

public class LocationResult {
	private boolean located = false;
	private String address = null;
	private String label = "Din posisjon";
	private Route map = null;
	
	
	public String getLabel() {
		return label;
	}
	
	public Route getMap() {
		if (map == null)
			map = new Route();
		return map;
	}
	
	public boolean isLocated() {
		return located;
	}
	
	/**
	 * A new address marks the result as not located until a map is set.
	 */
	public void setAddress(String p_sAddress) {
		located = false;
		address = p_sAddress;
	}
	
	public void setLabel(String p_sLabel) {
		label = p_sLabel;
	}

	public void setMap(Route p_oMap) {
		map = p_oMap;
		// A null argument throws here. Located means the route has a points collection.
		located = p_oMap.getPoints() != null;
	}
}
