package no.pelrirel.webatlas.android;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A drawable set of MapItems. collectItems hands out the items, and clear empties them.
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
     * Adds the items of this layer to the given list
     * @param mapItems List to add the items to
     */
    void collectItems(ArrayList<MapItem> mapItems);
}
