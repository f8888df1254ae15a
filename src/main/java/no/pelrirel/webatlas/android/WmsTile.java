/*
 * Tile whose image comes from the combine service, addressed by its file name and a layer key
 * string that the owner can replace after creation.
 */
package no.pelrirel.webatlas.android;

import java.util.Locale;

class WmsTile extends AsyncBitmapTile {

	private String layers;

	public WmsTile(
			int startX, int startY, int zoom, TileCache tileCache, String layers) {
		super(startX, startY, zoom, tileCache);

		this.layers = layers;
	}

	@Override
	public int getLayerId() {
		// Tiles with the same layer key share a layer ID.
		return layers.hashCode();
	}

	@Override
	protected String getUrl() {
		String templateUrl =
				"http://www.mapservice.example/wacloud/servicerepository/Combine.aspx?quadkey=%1$s.png&layers=%2$s";
		return String.format(Locale.US, templateUrl, getFileName(), layers);
	}

	void setLayers(String layers) {
		this.layers = layers;
		clearCachedPath();
	}
}
