package no.pelrirel.webatlas.android;

/**
 * Source of the tiles of an MbtilesTile
 *
 */
public interface TileSource {
	
	/**
	 * Get type of source, such as "mbtiles"
	 */
	String getType();
	
	String format(MapItem tile);
	
	TileProvider getTileProvider();
	
	int getLayerId();
}
