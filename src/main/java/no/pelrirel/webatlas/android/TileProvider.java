/*
 * Supplies a tile as an Android Bitmap for three integer coordinates.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;

public interface TileProvider
{
    Bitmap getTile(int z, int x, int y);
}
