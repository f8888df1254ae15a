/*
 * Interface for anything that reports its bounds as an Android Rect.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Rect;

public interface BoundsProvider
{
    /**
     * @return the bounds
     */
    Rect getBounds();
}
