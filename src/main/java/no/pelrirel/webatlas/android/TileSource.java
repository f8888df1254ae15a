package no.pelrirel.webatlas.android;

/**
 * WMS tile interface
 *
 */
public interface TileSource {
	
	/**
	 * Get type of CRS
	 */
	String getType();
	
	String format(MapItem t);
	
	TileProvider getGeometry();
	
	int getLayerId();
}
