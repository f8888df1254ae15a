package no.pelrirel.webatlas.android;

/**
 * An internal implementation of MapItem for local MBTile databases
 */

class MbtilesTile extends AsyncBitmapTile {

	private TileSource source;

	@Override
	public int getLayerId() {
		return source.getLayerId();
	}

	@Override
	protected String getUrl() {
		return source.format(this);
	}

	public TileSource getSource() {
		return source;
	}

	/**
	 * Starts at tile 0,0, zoom 0, with no TileCache, reading from the given source.
	 */
	protected MbtilesTile(TileSource source) {
		super(0, 0, 0, null);
		this.source = source;
	}
}
