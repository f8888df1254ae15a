/*
 * Holds polylines, circles and polygons and paints them all in one pass, guarding the lists with
 * this object's lock.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;

import java.util.LinkedList;

/**
 * Overlay Collection keeps track of all shapes and other overlays and manages their drawing.
 */
public class OverlayCollection {

    LinkedList<PolylineLayer> polyLines = new LinkedList<PolylineLayer>();
    LinkedList<CircleOverlay> circles = new LinkedList<CircleOverlay>();
    LinkedList<PolygonLayer> polygons = new LinkedList<PolygonLayer>();

    public OverlayCollection() {

    }

    public void addPolyLine(final PolylineLayer polyLine) {
        if (polyLine == null) {
            throw new IllegalArgumentException("WAPolyLine cannot be null");
        }
        // Adds share the lock with drawAll, so a line cannot be added while the lists are being
        // iterated.
        synchronized (this) {
            polyLines.add(polyLine);
        }
    }

    public void drawAll(Canvas canvas) {
        synchronized (this) {
            // Order matters: polylines are painted first, then circles, then polygons, each drawn
            // over the earlier ones.
            for (PolylineLayer p : polyLines) {
                p.draw(canvas);
            }
            for (CircleOverlay p : circles) {
                p.draw(canvas);
            }
            for (PolygonLayer p : polygons) {
                p.draw(canvas);
            }
        }
    }
}
