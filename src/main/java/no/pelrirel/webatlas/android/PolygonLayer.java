/*
 * Draws a filled polygon each frame. The path is rebuilt from the GeoPoints, which are projected
 * to view pixels through the MapEngine singleton, and then filled with the paint.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.LinkedList;

/**
 * A polygon
 */
public class PolygonLayer {
	private Paint paint;
	private Path path;
	private LinkedList<GeoPoint> points = new LinkedList<GeoPoint>();

	/**
	 * Constructor
	 */
	public PolygonLayer() {
		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(6.0f);
		paint.setStyle(Paint.Style.FILL);
		path = new Path();
	}

	public void draw(Canvas canvas) {
		path.reset();
		
		if (points.size() > 0) {
			Point2D start = MapEngine.getInstance().toViewPixel(this.points.getFirst());
			path.moveTo((float)start.getX(), (float)start.getY());
		}
		
		// The loop starts again at the first point, so its lineTo adds a zero-length segment. With
		// no points, an empty path is drawn.
		for (GeoPoint p : this.points) {
			Point2D point = MapEngine.getInstance().toViewPixel(p);
			path.lineTo((float)point.getX(), (float)point.getY());
		}
		
		canvas.drawPath(path, paint);
	}
}
