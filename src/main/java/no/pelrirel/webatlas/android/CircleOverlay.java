/*
 * Draws a circle whose radius is given in meters. The radius is converted to pixels from the
 * ground resolution at the centre's latitude and the current map zoom, and the circle is centred
 * on the point's current view pixel.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleOverlay {

    private GeoPoint position;
    private double radiusMeters;

    private Paint paint;

    public CircleOverlay(GeoPoint position, double radiusMeters, Paint paint) {
        this.position = position;
        this.radiusMeters = radiusMeters;
        this.paint = paint;
    }

    public void draw(Canvas canvas) {

            final double theoreticalMetersPerPixelAtGivenLatitude = MercatorProjection.groundResolution(position.getLatitude(), MapEngine.getInstance().getZoomLevel(), MapEngine.getInstance().getZoom() % 256 + 256);

            // For example, 100 meters at 0.5 meters per pixel gives a 200 pixel radius.
            final float distanceInPixels = (float) (radiusMeters / theoreticalMetersPerPixelAtGivenLatitude);

            final Point2D pixel = MapEngine.getInstance().toViewPixel(position);

            canvas.drawCircle((float) pixel.getX(), (float) pixel.getY(), distanceInPixels, paint);
    }
}
