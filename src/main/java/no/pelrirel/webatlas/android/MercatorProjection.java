package no.pelrirel.webatlas.android;

/**
 * Conversions between geographic coordinates and pixel coordinates in the
 * spherical Mercator projection.
 */
class MercatorProjection {

	/**
	 * Returns the ground resolution at a given latitude, zoom level and tile size.
	 * @return the resolution of a pixel in meters.
	 */
	public static double groundResolution(double latitude, int zoom, int tileSize) {

		// 85.05112878 degrees is the latitude where the square Mercator map ends.
		latitude = clamp(latitude, -85.05112878, 85.05112878);

		// 6378137 m is the WGS84 equatorial radius. At zoom 0 with 256-pixel tiles, the equator
		// gives about 156543 m per pixel.
		return Math.cos(latitude * Math.PI / 180.0)
				* 2.0 * Math.PI * 6378137.0
				/ mapSize(zoom, tileSize);
	}

	public static Point2D latLonToPixel(double latitude, double longitude, int zoom, int tileSize) {

		latitude = clamp(latitude, -85.05112878, 85.05112878);
		longitude = clamp(longitude, -180, 180);

		double x = (longitude + 180) / 360;
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		// y runs from 0 at the north edge to 1 at the south edge. Latitude 0 gives 0.5.
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		double mapSize = mapSize(zoom, tileSize);
		double maxPixel = mapSize - 1;	// We need values < map width, not <= (truncation problem)
		x = clamp(x * mapSize, 0, maxPixel);
		y = clamp(y * mapSize, 0, maxPixel);

		return new Point2D(x, y);
	}

	/**
	 * Returns the quad key of a tile.
	 * @return the quad key.
	 */
	public static String quadKey(int tileX, int tileY, int levelOfDetail) {
		// Each digit is the x bit plus twice the y bit, highest level first. Tile (3,5) at level 3
		// gives "213", and level 0 gives "".
		StringBuilder quadKey = new StringBuilder(24);
		for (int i = levelOfDetail; i > 0; i--) {
			int digit = 0;
			int mask = 1 << (i - 1);
			if ((tileX & mask) != 0) {
				digit++;
			}
			if ((tileY & mask) != 0) {
				digit++;
				digit++;
			}
			quadKey.append(digit);
		}
		return quadKey.toString();
	}

	/**
	 * Clamps a number to a given range.
	 * @return n within the range [min..max]
	 */
	public static double clamp(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	public static Point2D latLonPointToPixel(GeoPoint point, int zoom, int tileSize) {
		return latLonToPixel(point.getLatitude(), point.getLongitude(), zoom, tileSize);
	}

	/**
	 * Returns the size of the entire world map in pixels.
	 * @return the size of the entire world map.
	 */
	public static double mapSize(int zoom, int tileSize) {
		// This is an int shift, so tileSize times 2^zoom must fit in an int. 256 << 19 is
		// 134217728.
		return tileSize << zoom;
	}


	public static GeoPoint pixelToLatLon(Point2D point, int zoom, int tileSize) {
		double y = point.getY();
		double x = point.getX();
		double lat = pixelToLatitude(y, zoom, tileSize);
		double lon = pixelToLongitude(x, zoom, tileSize);
		return new GeoPoint(lon, lat, CoordinateSystem.EPSG4326);
	}

	public static double pixelToLongitude(double x, int zoom, int tileSize) {
		// 40075016.685578488 is 2π·6378137, the equator length. Subtracting half of it moves the
		// origin from the left edge to the prime meridian.
		double resolution = 40075016.685578488 / ((1 << zoom) * tileSize);
		return toDegrees(((x * resolution) - 20037508.342789244) / 6378137);
	}

	public static double pixelToLatitude(double y, int zoom, int tileSize) {
		double resolution = 40075016.685578488 / ((1 << zoom) * tileSize);
		// This inverts the Mercator y. Pixel y 0 maps back to about 85.0511 degrees.
		double inner = Math.exp(((20037508.342789244 - y * resolution) * 2) / 6378137);
		return toDegrees(Math.asin((inner - 1) / (inner + 1)));
	}

	public static double toDegrees(double radians) {
		return radians / Math.PI * 180;
	}

}
