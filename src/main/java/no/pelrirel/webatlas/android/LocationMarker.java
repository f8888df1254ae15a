package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

/**
 * For creating a location dot on the MapView
 *
 */
public class LocationMarker {
	private GeoPoint position;
	private Bitmap icon;
	private int iconRes;
	private double accuracy = 0;
	private boolean showAccuracy = true;
	private long time = 0;
	private Paint fillPaint;
	private Paint strokePaint;

	public LocationMarker(int iconRes) {
		this(null, iconRes);
	}
	
	/**
	 * Create new location marker
	 * @param position
	 * @param iconRes
	 */
	public LocationMarker(GeoPoint position, int iconRes){
		this.position = position;
		this.iconRes = iconRes;
		// The icon is decoded once, at construction. WAMapView.getInstance() must already exist.
		this.icon = BitmapFactory.decodeResource(WAMapView.getInstance().getContext().getResources(), iconRes);
		this.fillPaint = new Paint();
		this.strokePaint = new Paint();
		// Alpha 20 of 255 keeps the accuracy disc mostly transparent over the map.
		this.fillPaint.setARGB(20, 0, 0, 250);
		this.strokePaint.setARGB(20, 0, 0, 100);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(3f);
	}

	/**
	 * Draw the marker on the given canvas
	 * @param canvas the canvas to draw on
	 */
	public void draw(Canvas canvas) {
		// Nothing is drawn until a position has been set.
		if (this.position != null) {
			// Draw accuracy circle from center
			Point2D center = MapEngine.getInstance().toViewPixel(position);

			if (this.showAccuracy) {
				// zoom % 256 + 256 scales the tile size by the fractional zoom. For example, zoom
				// 1920 gives 128 + 256 = 384.
				double resolution = MercatorProjection.groundResolution(this.position.getLatitude(), MapEngine.getInstance().getZoomLevel(), MapEngine.getInstance().getZoom() % 256 + 256);
				// Converts metres to pixels. For example, 30 m accuracy at 2 m per pixel gives a
				// 15 px radius.
				float r = (float) (this.accuracy / resolution);
				canvas.drawCircle((float)center.getX(), (float)center.getY(), r, this.fillPaint);
				// The outline is one pixel wider so it sits just outside the filled disc.
				canvas.drawCircle((float)center.getX(), (float)center.getY(), r + 1, this.strokePaint);
			}

			// Draw location icon
			canvas.drawBitmap(icon, (float) center.getX()-icon.getWidth()/2f, (float)center.getY() - icon.getHeight()/2f, null);
		}
	}

	/**
	 * Get location accuracy in meters
	 * @return accuracy in meters
	 */
	public double getAccuracy() {
		return this.accuracy;
	}

	/**
	 * Get last update time
	 * @return time in milliseconds
	 */
	public long getTime() {
		return this.time;
	}

	/**
	 * Set location
	 * @param lastPosition the android.location.Location to update position from
	 */
	public void setLocation(Location lastPosition) {
		// GeoPoint takes longitude first, then latitude.
		this.position = new GeoPoint(lastPosition.getLongitude(), lastPosition.getLatitude(), CoordinateSystem.EPSG4326);
		// Accuracy is in metres and time is in milliseconds, both as reported by Location.
		this.accuracy = lastPosition.getAccuracy();
		this.time = lastPosition.getTime();
	}
}
