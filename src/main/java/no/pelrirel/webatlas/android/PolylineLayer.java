package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import java.util.LinkedList;

/**
 * A polyline
 */
public class PolylineLayer {
	private Paint paint;
	private Path path;
	private float dashPhase = 0;
	private PathEffect pathEffect;
	private boolean dashed = false;
	private LinkedList<GeoPoint> points = new LinkedList<GeoPoint>();

	/**
	 * Constructor
	 */
	public PolylineLayer() {
		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(6.0f);
		paint.setStyle(Paint.Style.STROKE);
		path = new Path();
	}

	/**
	 * Add a new point in lat/long to the end of the polyline
	 * @param point
	 */
	public void addPoint(GeoPoint point) {
		this.points.add(point);
	}

	public void draw(Canvas canvas) {
		// The path is rebuilt on every draw because each point's view pixel moves with pan and
		// zoom.
		path.reset();
		
		if (this.pathEffect != null) {
			if (this.dashed) {
				// The dash phase grows by one on each draw, so the 30-on/10-off pattern crawls
				// along the line. This only happens while pathEffect is non-null.
				this.dashPhase += 1;
				paint.setPathEffect(new DashPathEffect(new float[] {30,10}, this.dashPhase));
			} else {
				paint.setPathEffect(this.pathEffect);
			}
		}
		
		if (points.size() > 0) {
			// The first point gets moveTo here and then a zero-length lineTo in the loop. An empty
			// list leaves an empty path, and nothing is drawn.
			Point2D start = MapEngine.getInstance().toViewPixel(this.points.getFirst());
			path.moveTo((float)start.getX(), (float)start.getY());
		}
		
		for (GeoPoint p : this.points) {
			Point2D point = MapEngine.getInstance().toViewPixel(p);
			path.lineTo((float)point.getX(), (float)point.getY());
		}
		
		canvas.drawPath(path, paint);
	}

	/**
	 * Set the color for the polyline
	 * 
	 * @param A alpha
	 * @param R red
	 * @param G green
	 * @param B blue
	 */
	public void setColor(int A, int R, int G, int B) {
		int color = Color.argb(A, R, G, B);
		this.paint.setColor(color);
	}
}
