package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A {@code ImageCallout} is used for displaying information about a Point of
 * Interest (POI) or a location. The {@code ImageCallout} uses a Bitmap as it's background.
 * Both the normal background and selected background must be provided to
 * the {@code ImageCallout}.
 */
public class ImageCallout extends Callout {

    /** The y offset that the Callout should be displayed above or below the
     * POI. */
    private int offsetY = 0;
    private int offsetX;
    private Bitmap normalBitmap, selectedBitmap;

    /** {@link Paint} */
    private Paint paint;

    /**
     * Instantiates a new {@code ImageCallout}. This call will make a {@code
     * ImageCallout} called <code>location</code> that will display the provided
     * bitmap as the background.
     * 
     * @param location The location this {@code ImageCallout} will be located
     * @param background The <code>Bitmap</code> to use as the background
     * @param backgroundSelected The <code>Bitmap</code> to use as
     *            the selected background
     */
    public ImageCallout(GeoPoint location, Bitmap background, Bitmap backgroundSelected, int offsetX, int offsetY) {
        // The nine-patch backgrounds are left null; this class draws bitmaps instead.
        super(location, null, null);

        paint = new Paint();

        this.normalBitmap = background;
        this.selectedBitmap = backgroundSelected;

        final float density = WAMapView.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Converts dp to px, rounds and negates it, so the bitmap is shifted up and left. For
        // example, 10 dp at density 1.5 gives (int)-(15.5) = -15.
        this.offsetX = (int)-(offsetX * density + 0.5f);
        this.offsetY = (int)-(offsetY * density + 0.5f);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Point2D point2D = MapEngine.getInstance().toViewPixel(getPosition());
        // Uses the selected bitmap only while the callout is selected.
        canvas.drawBitmap(!isSelected() ? normalBitmap : selectedBitmap, (int)point2D.getX() + offsetX, (int)point2D.getY() + offsetY, paint);
    }

    /**
     * Returns the bounds of the content of this callout, suitable for hit detection etc.
     *
     * @return the bounds of the normal background at its current screen position
     */
    @Override
    public Rect getBounds() {
        // The size always comes from the normal bitmap, even while the selected one is drawn.
        final Point2D point2D = MapEngine.getInstance().toViewPixel(getPosition());
        return new Rect((int)point2D.getX() + offsetX, (int)point2D.getY() + offsetY,
                (int)point2D.getX() + offsetX + normalBitmap.getWidth(), (int)point2D.getY() + offsetY + normalBitmap.getHeight());
    }
}
