/*
 * Contract for a drawable map item that reports its layer, memory size and load state, computes
 * bounds for a zoom and projection, and draws onto a canvas.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface MapItem
{
    int getFrameStamp();

    void setFrameStamp(int frame);

    boolean isLoaded(boolean request);

    int getMemorySize();

    int getLayerId();

    Rect getBoundsAt(int zoom, Projection projection);

    void drawItem(Canvas canvas, Projection projection, Rect visibleRegion);

    String getCachePath();

    void invalidate();
}
