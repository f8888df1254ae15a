package no.pelrirel.webatlas.android;

/**
 * WMS tile interface
 *
 */
public interface MapItem2 {
	
	/**
	 * Get type of CRS
	 */
	String getType();
	
	String format(MapItem t);
	
	TileProvider getGeometry();
	
	int getLayerId();
}
