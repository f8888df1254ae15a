/*
 * Only the source action and the location have getters; the center and overlays are stored but not
 * exposed.
 */
package no.pelrirel.webatlas.android;

import java.util.ArrayList;

/**
 * Container for a map viewport: the action that caused it, its location, center point and overlays.
 */

public class MapState {
    private final MapAction source;
    private final Point2D location;
    private final GeoPoint center;
    private final ArrayList<BoundsProvider> overlays;

    public MapState(final MapAction source) {
        this.source = source;
        // With only an action, location and center stay null, so callers of getLocation must
        // handle null.
        location = null;
        center = null;
        overlays = new ArrayList<BoundsProvider>(0);
    }

    public MapState(final MapAction source, final Point2D location, final GeoPoint center) {
        this.source = source;
        this.location = location;
        this.center = center;
        overlays = new ArrayList<BoundsProvider>(0);
    }

    public MapState(final MapAction source, final Point2D location, final GeoPoint center, ArrayList<BoundsProvider> overlays) {
        this.source = source;
        this.location = location;
        this.center = center;
        // The caller's list is stored by reference, not copied, unlike the other constructors
        // which each create an empty list.
        this.overlays = overlays;
    }

    public Point2D getLocation() {
        return location;
    }

    public MapAction getSource() {
        return source;
    }
}
