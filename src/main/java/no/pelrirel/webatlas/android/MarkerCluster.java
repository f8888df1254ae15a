package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to represent a group of MapMarkers either clustered or not.
 * When clustering is enabled, a ClusterMarker is drawn when there is more than one MapMarker in the 
 * proximity of each other.
 * When clustering is switched off all MapMarkers are drawn and accessible.
 */

public class MarkerCluster {

    /** Switch for enabling and disabling clustering */
    private boolean clusteringEnabled;

    /** The clustering level determines how terminal markers will be grouped together as a single cluster */
    private int clusterRadius;

    /** The icon to be used for {@code ClusterMarker}. */
    private int clusterIconId = -1;

    /** The color of the cluster marker cluster text*/
    private int clusterTextColor = Integer.MIN_VALUE;

    /** The size of the cluster marker cluster text*/
    private int clusterTextSize = Integer.MIN_VALUE;

    /** Sets the max zoom level for which markers are clustered */
    private int maxZoom;

    /** Keeps track of last rendered map zoom */
    private int lastZoom = -1;

    /** Keeps track of last rendered view zoom level */
    private int lastZoomLevel = -1;

    /** All markers added to this {@code MarkerCluster}*/
    private LinkedList<MapMarker> markers;

    /** All clusters in the current map view. Only used when clusteringEnabled = true.*/
    private LinkedList<ClusterMarker> clusters;

    /** All terminal MapMarkers in the viewable area. Only used when clusteringEnabled = true.*/
    private LinkedList<MapMarker> unclusteredMarkers;


    /**
     * With maxZoom unbounded, only the MapSettings maximum turns clustering off by default.
     */
    public MarkerCluster() {
        maxZoom = Integer.MAX_VALUE;
        markers = new LinkedList<MapMarker>();
        clusters = new LinkedList<ClusterMarker>();
        unclusteredMarkers = new LinkedList<MapMarker>();
    }


    public void addMarker(MapMarker marker) {
        synchronized (this) {
            markers.add(marker);
        }
    }

    /**
     * Synchronized with addMarker so the marker list cannot change while it is iterated.
     */
    public void draw(Canvas canvas) {
        synchronized (this) {

            if (!clusteringEnabled) {
                for (MapMarker marker : markers) {
                    marker.draw(canvas);
                }
            } else {
                final int mapZoom = MapEngine.getInstance().getZoomLevel();

                // The view's zoom level is tracked too, so clusters are rebuilt when either zoom changes
                final int viewZoomLevel = WAMapView.getInstance().getZoomLevel();

                // At or above either zoom limit, every marker is drawn on its own and the lists
                // are refilled on every frame.
                if (mapZoom > maxZoom || mapZoom >= MapSettings.getInstance().getMaxZoom()) {
                    clusters.clear();
                    unclusteredMarkers.clear();
                    unclusteredMarkers.addAll(markers);
                }

                else if (lastZoom != mapZoom || viewZoomLevel != lastZoomLevel) {
                    clusters.clear();
                    unclusteredMarkers.clear();


                    // There can never be more groups than markers.
                    final List<ClusterGroup> clusterGroups = new ArrayList<ClusterGroup>(markers.size());

                    // Single greedy pass: each marker joins the first group whose grown bounds
                    // intersect its icon. The result therefore depends on marker order, and groups
                    // are never merged afterwards.
                    for (MapMarker marker : markers) {

                        final Rect poiBounds = marker.getBounds();

                        boolean isClustered = false;

                        for (ClusterGroup clusterGroup : clusterGroups) {

                            if (Rect.intersects(clusterGroup.bounds, poiBounds)) {
                                clusterGroup.markers.add(marker);
                                // Mutates the group's Rect, which came from a fresh getBounds
                                // call, so later markers can chain onto the group.
                                clusterGroup.bounds.union(poiBounds);

                                isClustered = true;
                                break;
                            }
                        }

                        if (!isClustered) {
                            clusterGroups.add(new ClusterGroup(marker, poiBounds));
                        }
                    }

                    for (ClusterGroup clusterGroup : clusterGroups) {

                        // If there is only one marker in this group, don't create a new cluster
                        if (clusterGroup.markers.size() == 1) {
                            final MapMarker marker = clusterGroup.markers.get(0);


                            unclusteredMarkers.add(marker);

                        } else {
                            final ClusterMarker clusterMarker;
                            // Integer.MIN_VALUE means no text size was set, so the constructor
                            // without text styling is used.
                            if (clusterTextSize != Integer.MIN_VALUE) {
                                // The cluster sits at the pixel centre of the union bounds
                                // converted back to lat/lng; bounds (100,200)-(140,260) give
                                // centre (120,230).
                                clusterMarker = new ClusterMarker((MapEngine.getInstance().pixelToLatLng(clusterGroup.bounds.centerX(), clusterGroup.bounds.centerY())), clusterIconId, clusterGroup.markers, clusterRadius, clusterTextColor, clusterTextSize);
                            } else {
                                clusterMarker = new ClusterMarker(MapEngine.getInstance().pixelToLatLng(clusterGroup.bounds.centerX(), clusterGroup.bounds.centerY()), clusterIconId, clusterGroup.markers, clusterRadius);
                            }

                            clusters.add(clusterMarker);

                        }

                    }

                }

                // Both zooms are recorded after either branch so the next frame can detect a
                // change.
                lastZoom = mapZoom;
                lastZoomLevel = viewZoomLevel;

                for (MapMarker marker : unclusteredMarkers) {
                    marker.draw(canvas);
                }

                // Clusters are drawn after single markers, so they appear on top.
                for (ClusterMarker cluster : clusters) {
                    cluster.draw(canvas);
                }


            }

        }
    }

    /**
     * Gets all markers in this cluster
     *
     * @return a Collection of MapMarkers in this MarkerCluster
     */
    public LinkedList<MapMarker> getMarkers() {
        // Returns a copy taken under the lock, so callers can iterate without holding it.
        synchronized (this) {
            return new LinkedList<MapMarker>(markers);
        }
    }


    /**
     * Gets the current clusters in this MarkerCluster. Only used when clustering is enabled
     *
     * @return a List of all ClusterMarkers in this MarkerCluster. Null if clustering is not enabled
     */
    public List<ClusterMarker> getClusters() {
        // Returns a copy of the current clusters, or null when clustering is off.
        if (!clusteringEnabled) {
            return null;
        }
        return new LinkedList<ClusterMarker>(clusters);
    }

    /**
     * Gets the current terminal MapMarkers. Only used when clustering is enabled
     *
     * @return a List of all MapMarkers in this MarkerCluster. Null if clustering is not enabled
     */
    public List<MapMarker> getUnclusteredMarkers() {
        if (!clusteringEnabled) {
            return null;
        }
        return new LinkedList<MapMarker>(unclusteredMarkers);
    }

    public boolean isClusteringEnabled() {
        return clusteringEnabled;
    }

    /**
     * Pixel-space accumulator used only during a rebuild.
     */
    private class ClusterGroup {
        public ArrayList<MapMarker> markers;
        public Rect bounds;

        public ClusterGroup(MapMarker marker, Rect markerBounds) {
            this.markers = new ArrayList<MapMarker>();
            this.markers.add(marker);

            this.bounds = markerBounds;
        }
    }

}
