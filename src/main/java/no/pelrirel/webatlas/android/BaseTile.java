/*
 * Represents one square map tile at a given level, column and row, and works out where it lands in
 * the view at any zoom. The view zoom passed to getBoundsAt is in 256ths of a level, so 896 means
 * level 3.5, and the tile is scaled by two to the power of the level difference. Its cache path
 * joins the layer id with a quadkey file name that is built once and then reused.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Rect;

import java.io.File;

abstract class BaseTile implements MapItem {

	private int tileX;
	private int tileY;
	private int zoom = 0;

    private String cachedPath = null;

	private String fileName = null;

    /**
     * The number of the frame that last used this tile.
     */
    private int frameStamp = 0;
	
	BaseTile(int x, int y, int zoom) {
		this.tileX = x;
		this.tileY = y;
		this.zoom = zoom;
	}
	
	@Override
	public int getFrameStamp() {
		return frameStamp;
	}

    @Override
    public void setFrameStamp(int frame) {
        this.frameStamp = frame;
    }

    @Override
    public String getCachePath() {
        return getLayerId() + File.separator + getFileName();
    }

	@Override
	public Rect getBoundsAt(final int zoom, final Projection p) {

		final int tileWidth = 256;
		final int tileHeight = 256;
		final int x = tileX * tileWidth;
		final int y = tileY * tileHeight;

		// Example: a level 3 tile drawn at view zoom 896 gives multiply 2^-0.5, about 0.707, so
		// its pixel origin is stretched by about 1.41 before the projection offset is taken off.
		final double multiply = Math.pow(2, ((double) this.zoom * tileWidth - zoom) / tileWidth);

		final int left = (int) Math.round(x / multiply - p.left);
		final int top = (int) Math.round(y / multiply - p.top);

		int scaledWidth;
		if(((double) this.zoom * tileWidth - zoom) / tileWidth != 0.0)
			scaledWidth = (int) Math.ceil(tileWidth / Math.pow(2, ((double) this.zoom * tileWidth - zoom) / tileWidth));
		else
			scaledWidth = tileWidth;
		int scaledHeight;
		if(((double) this.zoom * tileWidth - zoom) / tileHeight != 0.0)
			scaledHeight =(int) Math.ceil(tileHeight / Math.pow(2, ((double) this.zoom * tileWidth - zoom) / tileHeight));
		else
			scaledHeight = tileHeight;
		return new Rect(left, top, left + scaledWidth, top + scaledHeight);
	}

	abstract String getUrl();

	public int getZoom() {
		return zoom;
	}

	public String getFileName() {
		if (fileName == null) {
			fileName = MercatorProjection.quadKey(tileX, tileY, zoom);
		}
		return fileName;
	}

	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}

	public void clearCachedPath() {
		cachedPath = null;
	}

}
