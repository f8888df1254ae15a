/*
 * Draws a group of map markers as one icon with the group's size printed over it, and reports the
 * icon's screen rectangle. Both the bounds and the drawing convert the stored position to view
 * pixels through the shared map engine each time, so they follow pans and zooms. The label is the
 * item count at construction and does not change later.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

public class ClusterMarker implements BoundsProvider {

    private LinkedList<MapMarker> items;
    private GeoPoint position;
    private Bitmap bitmap;
    private int resourceId;
    private float offsetX = 0;
    private float offsetY = 0;

    private String label;
    private Paint textPaint;
    private int textOffsetX;
    private int textOffsetY;

    ClusterMarker(GeoPoint position, int color, List<MapMarker> items, int resourceId) {
        this.resourceId = resourceId;
        this.bitmap = BitmapFactory.decodeResource(WAMapView.getInstance().getContext().getResources(), resourceId);
        // Default offsets center the bitmap on the position, e.g. a 40 by 40 icon is shifted 20
        // pixels left and 20 up.
        this.offsetX = -this.bitmap.getWidth() / 2.0f;
        this.offsetY = -this.bitmap.getHeight() / 2.0f;
        this.position = position;
        // The list is copied, so later changes to the caller's list alter neither the items nor
        // the count label.
        this.items = new LinkedList<MapMarker>(items);
        // Must run after bitmap and items are set, since it reads both.
        setupPaint(color);
    }

    ClusterMarker(GeoPoint position, int color, List<MapMarker> items, int resourceId, float offsetX, float offsetY) {
        this.resourceId = resourceId;
        this.bitmap = BitmapFactory.decodeResource(WAMapView.getInstance().getContext().getResources(), resourceId);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.position = position;
        this.items = new LinkedList<MapMarker>(items);
        setupPaint(color);
    }

    private void setupPaint(int color) {
        this.label = String.valueOf(items.size());
        float scale = WAMapView.getInstance().getContext().getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize((int) (14 * scale));
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // Centers the text: for a 40 by 40 icon and text bounds of 16 by 10, the text starts 12
        // pixels right and its baseline sits 25 pixels down.
        textOffsetX = (bitmap.getWidth() - bounds.width()) / 2;
        textOffsetY = (bitmap.getHeight() + bounds.height()) / 2;
    }

    @Override
    public Rect getBounds() {
        Point2D coordinates = MapEngine.getInstance().toViewPixel(this.position);
        int x = (int) coordinates.getX() + (int) offsetX;
        int y = (int) coordinates.getY() + (int) offsetY;
        return new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }

    public void draw(Canvas canvas) {
        Point2D coordinates = MapEngine.getInstance().toViewPixel(this.position);
        float x = (float) coordinates.getX() + offsetX;
        float y = (float) coordinates.getY() + offsetY;
        canvas.drawBitmap(bitmap, x, y, null);
        canvas.drawText(label, x + textOffsetX, y + textOffsetY, textPaint);
    }

    public List<MapMarker> getItems() {
        return new LinkedList<MapMarker>(this.items);
    }
}
