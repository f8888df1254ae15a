package no.pelrirel.webatlas.android;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A drawable set of MapItems. setItems supplies the items, and clear empties them.
 */
public interface MapLayer
{
    /**
     * Draws the layer's items
     * @param canvas Canvas to draw on
     * @param zoom Current zoom
     * @param projection Projection to draw with
     */
    void draw(Canvas canvas, int zoom, Projection projection);

    /**
     * Empties the list of items
     */
    void clear();

    /**
     * Sets the items of this layer
     * @param mapItems List of items
     */
    void setItems(ArrayList<MapItem> mapItems);
}
