/*
 * A map fragment that shows search results and a route on a tiled map view, follows the device
 * position, and draws a tappable info bubble for a selected marker. showPlaces and showQuery first
 * call clearPlaces, which replaces the marker cluster and the markers list that addPlace fills and
 * findMarker reads. Map and button events become delayed messages on MapHandler, so bursts of
 * panning or repeated taps collapse into one zoom, search or clear. While a route is shown, each
 * pan starts a RouteSearchTask whose result redraws the route for the visible area. onCreateView
 * must run first, since it sets app, handler and mapView, which nearly every other method uses.
 */
package no.prisarix.app1881.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.route.RouteGuidance;
import app.route.Route;
import app.route.RouteService;
import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;
import app.contact.SearchResult;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.MapCapabilitiesTask;
import app.util.NinePatchChunk;
import e.a.a.call.ResultListener;
import e.a.a.search.LocationResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.pelrirel.webatlas.android.WAMapView;
import no.pelrirel.webatlas.android.GeoPoint;
import no.pelrirel.webatlas.android.OverlayCollection;
import no.pelrirel.webatlas.android.MapState;
import no.pelrirel.webatlas.android.MapEventListener;
import no.pelrirel.webatlas.android.MapAction;
import no.pelrirel.webatlas.android.MapLayer;
import no.pelrirel.webatlas.android.Point2D;
import no.pelrirel.webatlas.android.PolylineLayer;
import no.pelrirel.webatlas.android.LocationMarker;
import no.pelrirel.webatlas.android.Item;
import no.pelrirel.webatlas.android.ItemList;
import no.pelrirel.webatlas.android.LayerController;
import no.pelrirel.webatlas.android.MapSettings;
import no.pelrirel.webatlas.android.MapMarker;
import no.pelrirel.webatlas.android.MarkerCluster;
import no.pelrirel.webatlas.android.ImageCallout;
import no.pelrirel.webatlas.android.BoundingBox;
import no.pelrirel.webatlas.android.CoordinateSystem;

import org.jetbrains.annotations.NotNull;

public class FragmentMap extends Fragment implements MapEventListener, LocationListener {

    /**
     * Links a map marker to the contact, address or label its bubble shows. kind picks the bubble
     * icon in renderBubble: 2 gives the info icon, 3 the direction icon, and other values no icon.
     * kind is also passed back to the listener when the bubble is tapped.
     */
    private static class MapMarkerInfo {
        public Contact place   = null;
        public DirectoryAddress address = null;
        public String label  = null;
        public MapMarker marker = null;
        public byte kind = 1;
    }

    /**
     * Holds the route currently shown plus its start and end points and names. route is replaced
     * when a RouteSearchTask returns a located result, while the endpoints stay fixed and are
     * reused for each new search.
     */
    private static class RouteQuery {
        private Route route = null;

        private Coordinate start = null;
        private String startName = null;

        private Coordinate end = null;
        private String endName = null;
    }

    /**
     * Runs map actions later on the main thread, keyed by message code: 0 centers on location, 1
     * fits markers, 2 zooms to the route, 3 starts a route search and 4 clears the selection.
     */
    class MapHandler extends Handler {
        public MapHandler() {
            super();
        }

        /**
         * Drops every pending action. It is called from onPause and onDestroy so no queued zoom or
         * search runs against a paused or stopped map view.
         */
        public void cancelAll() {
            removeMessages(1);
            removeMessages(2);
            removeMessages(0);
            removeMessages(3);
            removeMessages(4);
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy sets the fragment's handler field to null, a message that is still
            // delivered does nothing.
            if (handler != null) {
                switch (msg.what) {
                    case 0:
                        centerOnLocation(false);
                        break;
                    case 1:
                        fitMarkers();
                        break;
                    case 2:
                        zoomToQuery();
                        break;
                    case 3:
                        startSearch();
                        break;
                    case 4:
                        clearSelection();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Each schedule method first removes any pending message with its own code, so repeated
         * calls within the delay collapse into one action that runs the given number of
         * milliseconds after the last call. Example: two calls 300 ms apart with a 700 ms delay
         * yield one zoom about 1000 ms after the first call.
         */
        public void scheduleBoxZoom(long delay) {
            removeMessages(2);
            sendMessageDelayed(obtainMessage(2), delay);
        }

        public void scheduleCenter(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void scheduleFit(long delay) {
            removeMessages(1);
            sendMessageDelayed(obtainMessage(1), delay);
        }

        public void scheduleSearch(long delay) {
            removeMessages(3);
            sendMessageDelayed(obtainMessage(3), delay);
        }

        public void scheduleClear(int delay) {
            removeMessages(4);
            sendMessageDelayed(obtainMessage(4), delay);
        }
    }

    /**
     * Fetches route geometry in the background for the current route endpoints. The request is
     * limited to a map box and ground resolution captured when the task is built, and the result
     * goes to onQueryResult on the main thread.
     */
    private class RouteSearchTask extends AsyncTask<String, Void, LocationResult> {
        private final Coordinate from;
        private final Coordinate to;

        private final double minX;
        private final double minY;
        private final double maxX;
        private final double maxY;

        private final double resolution;

        /**
         * Start and end are read from the query at construction, so later changes to the
         * fragment's query do not affect a running task.
         */
        public RouteSearchTask(FragmentMap.RouteQuery query, double minX, double minY, double maxX, double maxY, double resolution) {
            this.from       = query.start;
            this.to         = query.end;

            this.minX       = minX;
            this.minY       = minY;
            this.maxX       = maxX;
            this.maxY       = maxY;

            this.resolution = resolution;
        }

        @Override
        protected LocationResult doInBackground(String... params) {
            // When the fetch throws, the exception is only logged and an empty result is returned.
            // onQueryResult ignores that result unless it reports a located route.
            LocationResult result = new LocationResult();
            try {
                RouteService.fetchRouteGeometry(result, from.getLongitude(), from.getLatitude(), to.getLongitude(),
                        to.getLatitude(), minX, minY, maxX, maxY, resolution,
                        "EXAMPLE_CLIENT_ID", Application1881.getAppContext());
            } catch (Exception ex) {
                AppLogger.logException("FERD_Geom s\u00f8k", ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(LocationResult result) {
            try {
                // Cleared before the result is handled, so startSearch sees no running task even
                // if onQueryResult throws.
                searchTask = null;
                onQueryResult(result);
            } catch (Exception ex) {
                AppLogger.logException("FragmentMap.AsyncHijackSearchTask.onPostExecute", ex);
            }
        }

        @Override
        protected void onCancelled() {
            // A task cancelled by startSearch must not clear the one started after it.
            if (searchTask == this)
                searchTask = null;
        }
    }

    /**
     * MODE_NORMAL shows no position marker and keeps tracking off. The other two modes both track
     * the device and show the marker, and differ only in whether the map follows the position.
     */
    private static final byte MODE_NORMAL          = 0;
    private static final byte MODE_LOCATION_FOLLOW = 1;
    private static final byte MODE_USER_CONTROL    = 2;

    private Application1881      app           = null;
    private WAMapView            mapView       = null;
    private OverlayCollection    overlay       = null;
    /**
     * Set to 1 by showQuery. While it is 1, each map move schedules a route search instead of a
     * selection clear.
     */
    private byte                 resultState   = 0;
    private ArrayList<FragmentMap.MapMarkerInfo> markers = null;
    private RouteSearchTask      searchTask    = null;
    private MapHandler           handler       = null;

    /**
     * True while both the map view and this fragment are registered for location updates. It keeps
     * startTracking and stopTracking from registering or unregistering twice.
     */
    private boolean              tracking      = false;

    private ResultListener       listener      = null;

    private ImageView            locationButton = null;
    private ImageView            nearbyButton   = null;
    private ImageView            refreshButton  = null;

    private MarkerCluster        annotations  = null;
    private NinePatchDrawable    bubbleBackground = null;
    /**
     * Resource id of the cached icon bitmap, or -1 when no icon is cached. loadIcon decodes again
     * only when the requested id differs.
     */
    private int                  iconRes = -1;
    private Bitmap               icon    = null;
    private Rect                 padding = null;
    private Paint                textPaint = null;
    private float                textSize  = 0.0f;
    private ImageCallout         bubble    = null;
    /**
     * The marker whose bubble is shown. onMapEvent looks it up in markers to know what a bubble
     * tap refers to.
     */
    private MapMarker            selectedMarker = null;

    private FragmentMap.RouteQuery query = null;

    private byte mode = MODE_NORMAL;

    private final View.OnClickListener clickListener = view -> onButtonClick(view);

    private void updateButtons() {
        // The nearby button is wired only when no route is shown and location accuracy is at least
        // level 1; otherwise it is hidden. The refresh button is hidden in every case.
        boolean hasAccuracy = (query == null && app.hasAccuracyAtLeast((byte) 1));
        if (nearbyButton != null) {
            if (hasAccuracy) {
                nearbyButton.setOnClickListener(clickListener);
            } else {
                nearbyButton.setVisibility(View.GONE);
            }
        }

        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registers both the map view, which draws the position marker, and this fragment, which
     * updates the location button. It then asks for the last known position so the map has a
     * position before the first update arrives.
     */
    private void startTracking() {
        if (tracking == false) {
            app.startLocationUpdates(mapView);
            app.startLocationUpdates(this);
            app.requestLastLocation(mapView);
            tracking = true;
        }
    }

    private void stopTracking() {
        if (tracking == true) {
            app.stopLocationUpdates(mapView);
            app.stopLocationUpdates(this);
            tracking = false;
        }
    }

//--------------------------------------------------------------------------------------------------
// MARKERE
//--------------------------------------------------------------------------------------------------

    private void fitMarkers() {
        // With no cluster yet, nothing is fitted. A null marker list falls back to centering on
        // the device, and a list of one marker zooms to it. Two or more markers give a box
        // spanning them. An empty list changes nothing, because the box is never initialised.
        if (annotations == null) return;


        LinkedList<MapMarker> mapMarkers = annotations.getMarkers();
        int numMarkers = 0;

        if (mapMarkers != null) {
            numMarkers = mapMarkers.size();
        } else {
            centerOnLocation(false);
        }

        if (numMarkers == 1) {
            // Just one marker: center on it.
            GeoPoint p = mapMarkers.get(0).getPosition();
            zoomTo(p.getLatitude(), p.getLongitude(), true);

        } else {
            // We must determine a bounding box that encloses all the markers.

            double minX = 0.0, minY = 0.0, maxX = 0.0, maxY = 0.0;
            boolean init = false;
            if (mapMarkers != null) {
                for (MapMarker m : mapMarkers) {
                    GeoPoint point = m.getPosition();
                    // Here x holds latitude and y holds longitude, so the GeoPoints below take y
                    // first, matching the longitude-first order used in toMapPoint.
                    double x = point.getLatitude();
                    double y = point.getLongitude();

                    if (init == false) {
                        // The first marker seeds all four bounds, so the initial 0.0 values never
                        // take part in a comparison. Example: markers at (lat 59.9, lon 10.7) and
                        // (lat 60.1, lon 10.5) give latitude 59.9 to 60.1 and longitude 10.5 to
                        // 10.7.
                        minX = x;
                        minY = y;
                        maxX = x;
                        maxY = y;
                        init = true;
                    } else {
                        if (x < minX) {
                            minX = x;
                        }

                        if (x > maxX) {
                            maxX = x;
                        }

                        if (y < minY) {
                            minY = y;
                        }

                        if (y > maxY) {
                            maxY = y;
                        }
                    }
                }

                if (init == true) {
                    BoundingBox box = new BoundingBox(new GeoPoint(maxY, maxX, CoordinateSystem.EPSG4326),
                            new GeoPoint(minY, minX, CoordinateSystem.EPSG4326));
                    mapView.zoomToBoundingBox(box, true);
                }
            }
        }
    }

//-------------------------------------------------------------------------------------------------
// GEOMETRI
//-------------------------------------------------------------------------------------------------

    private void centerOnLocation(boolean adjustZoom) {
        // Only centers when the position is known to accuracy level 2 or better, so a coarse or
        // missing fix does not move the map.
        if (app.hasAccuracyAtLeast((byte) 2)) {
            Coordinate center = app.getLastPosition();
            zoomTo(center.getLatitude(), center.getLongitude(), adjustZoom);
        }
    }

    /**
     * Builds a box around the point and zooms to it, using 0.010 degrees either side in longitude
     * and 0.00005 in latitude; adjustZoom halves the longitude margin. Example: lon 10.76, lat
     * 59.95 without adjustZoom gives longitude 10.75 to 10.77 and latitude 59.94995 to 59.95005;
     * with adjustZoom, longitude is 10.755 to 10.765. The map view then chooses the zoom that fits
     * this box.
     */
    private void zoomTo(double lat, double lon, boolean adjustZoom) {
        double delta  = 0.010;
        double deltaY = 0.000050;
        if (adjustZoom) {
            delta *= 0.5;
        }

        double minX = lon - delta;
        double maxX = lon + delta;
        double minY = lat - deltaY;
        double maxY = lat + deltaY;

        BoundingBox box = new BoundingBox(new GeoPoint(maxX, maxY, CoordinateSystem.EPSG4326),
                new GeoPoint(minX, minY, CoordinateSystem.EPSG4326));
        mapView.zoomToBoundingBox(box, true);
    }

    private void zoomToQuery() {
        if (query != null) {
            // Uses the route's own extent. query.route must be set, which showQuery ensures
            // because it only creates a query for a non-null route.
            BoundingBox box = new BoundingBox(new GeoPoint(query.route.getMaxX(), query.route.getMaxY(), CoordinateSystem.EPSG4326),
                    new GeoPoint(query.route.getMinX(), query.route.getMinY(), CoordinateSystem.EPSG4326));
            mapView.zoomToBoundingBox(box, true);
        }
    }

//-------------------------------------------------------------------------------------------------
// HANDLERKODE
//-------------------------------------------------------------------------------------------------

    /** Legger en melding på køen for å zoome kartet til ruta. Bare én zooming skjer om
     denne metoden blir kalt mer enn én gang. */
    private void scheduleBoxZoom() {
        if (handler != null) {
            handler.scheduleBoxZoom(700L);
        }
    }

//-------------------------------------------------------------------------------------------------
// DIVERSE SEPPLERI
//-------------------------------------------------------------------------------------------------

    private void onButtonClick(View button) {
        // The layers and nearby buttons defer to the listener. The location button switches to
        // follow mode, and recenters first only when no route is shown.
        if (button.getId() == R.id.btnLayers) {
            if (listener != null) {
                listener.onLayersClicked();
            }
        } else if (button.getId() == R.id.btnLocation) {
            if (query == null) {
                scheduleCenter();
            }
            setMode(MODE_LOCATION_FOLLOW);
        } else if (button.getId() == R.id.btnNearby) {
            if (listener != null) {
                Coordinate coord = toGeo(mapView.getCenterCoordinate());
                listener.onNearbyClicked(coord);
            }
        } else if (button.getId() == R.id.btnRefresh) {
            clearPlaces(false);
        }
    }

    /**
     * Runs from message 4, which map moves queue when no route is shown. It lets the listener
     * react to the map having moved.
     */
    private void clearSelection() {
        if (listener != null) {
            listener.onMapMoved();
        }
    }

    /** Fjerner valgt markør og boble fra kartet. */
    private void clearBubble() {
        // Both the view's selection and the fields are cleared, so a later tap is no longer
        // checked against the old bubble's bounds.
        mapView.clearSelection();
        mapView.setAnnotationBubble(null);
        bubble = null;
        selectedMarker = null;
    }

    /**
     * Compares by reference. Markers added with kind 0 are not in the list, so for them this
     * returns null and no bubble can be shown.
     */
    private FragmentMap.MapMarkerInfo findMarker(MapMarker m) {
        if (markers != null) {
            for (FragmentMap.MapMarkerInfo mi : markers) {
                if (mi.marker == m) return mi;
            }
        }

        return null;
    }

    /**
     * The base-map controller is taken to be the first draw layer. Returns null when the view has
     * no layers.
     */
    private LayerController getBaseLayer() {
        LayerController layers = null;

        ArrayList<MapLayer> drawLayers = mapView.getLayers();
        if (drawLayers.size() > 0) {
            layers = (LayerController) drawLayers.get(0);
        }

        return layers;
    }

    /** Konverterer fra Webatlas-format til Geo-format. Manglende punkt blir til (11, 60).
     @param c Webatlas' interne koordinatobjekt.
     @return Geo-koordinaten for punktet. */
    private static Coordinate toGeo(GeoPoint c) {
        if (c != null) {
            return new Coordinate(c);
        }
        return new Coordinate(11, 60);
    }

    /** Konverterer et Geo-koordinatsett til WebAtlas' interne punktformat.
     @param c Det geografiske koordinatsettet.
     @return Representasjonen av punktet i WebAtlas-format. Manglende koordinat blir (11, 60). */
    private static GeoPoint toMapPoint(Coordinate c) {
        if (c != null) {
            // GeoPoint takes longitude before latitude here.
            return new GeoPoint(c.getLongitude(), c.getLatitude(), CoordinateSystem.EPSG4326);
        } else {
            return new GeoPoint(11, 60, CoordinateSystem.EPSG4326);
        }
    }

//-------------------------------------------------------------------------------------------------
// KART
//-------------------------------------------------------------------------------------------------

    private View createMapView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, because onCreateView returns the view for the framework to
        // attach.
        FrameLayout content = (FrameLayout)inflater.inflate(R.layout.fragment_map, container, false);


        if (content != null) {
            mapView = content.findViewById(R.id.mapMapView);
            mapView.addMapListener(this);

            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Display metrics are handed to the background capabilities task together with the map
            // view.
            new MapCapabilitiesTask(getActivity(), mapView, metrics).execute();

            MapSettings.getInstance().setOverlayEnabled(true);
            mapView.setZoomLevel(15);

            // The bottom buttons are wired only in the full-screen map activity or on a non-tablet
            // device; elsewhere the bottom menu is hidden. In that case the button fields stay
            // null, so updateButtons and onLocationChanged skip them.
            if (TextUtils.equals(requireActivity().getClass().toString(), "class no.prisarix.app1881.activities.ActivityMap") ||
                    app.isTablet() == false) {
                locationButton = content.findViewById(R.id.btnLocation);
                locationButton.setOnClickListener(clickListener);
                content.findViewById(R.id.btnLayers).setOnClickListener(clickListener);
                nearbyButton = content.findViewById(R.id.btnNearby);
                refreshButton = content.findViewById(R.id.btnRefresh);

                updateButtons();
            } else {
                content.findViewById(R.id.layBottomMenu).setVisibility(View.GONE);
            }
        }
        return content;
    }

    /**
     * Fits the view to the markers 700 ms after the last call, so a burst of calls fits only once.
     */
    public void scheduleFit() {
        if (handler != null) {
            handler.scheduleFit(700l);
        }
    }

    public void centerOn(Coordinate point, boolean adjustZoom) {
        if (point != null) {
            zoomTo(point.getLatitude(), point.getLongitude(), adjustZoom);
        }
    }

    /**
     * Requires accuracy level 2, the same level centerOnLocation checks, so no message is queued
     * that would do nothing.
     */
    public void scheduleCenter() {
        if (app.hasAccuracyAtLeast((byte) 2)) {
            if (handler != null) {
                handler.scheduleCenter(700L);
            }
        }
    }

    /** Handterer hendelser i kartet. Trykk på «boble» meldes til lytteren med den tilhørende
     oppføringen. */
    @Override
    public void onMapEvent(MapState state) {
        MapAction action = state.getSource();
        switch (action) {
            case ACTION_TAP:
                // Taps only matter while a bubble is shown. A tap inside its screen bounds reports
                // the selected marker's contact, or its address if there is no contact, together
                // with the marker's kind. A tap elsewhere closes the bubble.
                if (bubble != null) {
                    Point2D point = state.getLocation();
                    Rect r = bubble.getBounds();
                    if (r != null && r.contains((int)point.getX(), (int)point.getY())) {
                        if (listener != null) {
                            FragmentMap.MapMarkerInfo info = findMarker(selectedMarker);
                            if (info != null) {
                                if (info.place != null) {
                                    listener.onContactBubbleClicked(info.place, info.kind);
                                } else if (info.address != null) {
                                    listener.onAddressBubbleClicked(info.address, info.kind);
                                }
                            }
                        }
                    } else {
                        clearBubble();
                    }
                }
                break;
            case MAP_BOUNDINGBOX_CHANGED:
                // Any bounding-box change while following switches to user control, which keeps
                // tracking but turns follow mode off.
                if (mode == MODE_LOCATION_FOLLOW) {
                   setMode(MODE_USER_CONTROL);
                }
                if (handler != null) {
                    // The 100 ms delay is reset on each change, so a continuous pan triggers one
                    // search or clear after it stops.
                    if (resultState == 1) {
                        handler.scheduleSearch(100l);
                    } else {
                        if (listener != null) {
                            handler.scheduleClear(100);
                        }
                    }
                }
                break;
            default:
                // Nothing
                break;
        }
    }
//-------------------------------------------------------------------------------------------------
// PUBLISERINGSMETODER
//-------------------------------------------------------------------------------------------------

    public void addHeadquarters() {
        // Clears previous markers, then adds one fixed marker without a MapMarkerInfo, so that
        // marker never shows a bubble.
        clearPlaces(false);

        MapMarker marker = new MapMarker("Eksempelfirma AS      .", toMapPoint(new Coordinate(59.9539192, 10.7640042)), R.drawable.ic_taskbar);
        annotations.addMarker(marker);
    }

    public void addPlace(Coordinate c, String text, Contact place, DirectoryAddress address,
                         String label, byte markerType, byte kind, boolean select)
    {
        // markerType 1 and 2 pick the start and end icons that rebuildRoute uses; any other value
        // gets the default marker.
        int markerIcon = R.drawable.map_marker;
        if (markerType == 1) {
            markerIcon = R.drawable.map_marker_a;
        } else if (markerType == 2) {
            markerIcon = R.drawable.map_marker_b;
        }

        // annotations and markers must already exist, so clearPlaces must have run since the view
        // was created.
        MapMarker marker = new MapMarker(text + "      .", toMapPoint(c), markerIcon, 12, 36);
        FragmentMap.MapMarkerInfo info = new FragmentMap.MapMarkerInfo();
        annotations.addMarker(marker);

        // The marker is shown whatever kind is. Only a kind other than 0 records it for lookup and
        // bubbles, and only then can select open its bubble at once.
        if (kind != 0) {
            info.marker  = marker;
            info.place   = place;
            info.address = address;
            info.label   = label;
            info.kind    = kind;

            markers.add(info);

            if (select == true) {
                showBubble(marker);
            }
        }
    }

    /**
     * Replaces the marker cluster rather than emptying it: the old layer is removed from the view,
     * a fresh one is added, and the markers list is cleared and replaced. The bubble is closed
     * first because its marker goes away with the old layer.
     */
    public void clearPlaces(boolean center) {
        clearBubble();
        if (annotations != null) {
            mapView.removeAnnotationLayer(annotations);
        }
        annotations = new MarkerCluster();
        mapView.addAnnotationLayer(annotations);

        if (markers != null) {
            markers.clear();
        }

        markers = new ArrayList<>();
        if (center) {
            scheduleCenter();
        }
    }

    public BoundingBox getBoundingBox() {
        return mapView.getBoundingBox();
    }

//-------------------------------------------------------------------------------------------------
// OBLIGATORISKE METODER
//-------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets app and handler before the view is built, because createMapView uses app.
        app = (Application1881)getActivity().getApplication();
        handler = new MapHandler();

        return createMapView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Application1881.sendViewEvent("kart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking resumes only when a position mode was active; in MODE_NORMAL no location
        // updates are requested.
        if (mode != MODE_NORMAL) {
            startTracking();
        }
        mapView.resumeRender();
    }

    @Override
    public void onPause() {
        // Pending actions are dropped first, so none runs while rendering is paused.
        handler.cancelAll();
        if (mode != MODE_NORMAL) {
            stopTracking();
        }
        mapView.pauseRender();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.cancelAll();
        // Nulling the handler turns later schedule calls into no-ops and makes any delivered
        // message skip its action.
        handler = null;

        mapView.stopRender();
        super.onDestroy();
    }

//-------------------------------------------------------------------------------------------------
// TATS AV LOKASJON
//-------------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        app.updateLastPosition(location);
        if (locationButton != null) {
            // Location quality 2 or more shows the found icon; lower values show the not-found
            // icon.
            locationButton.setImageResource((app.getLocationQuality() >= 2) ? R.drawable.ic_loc_found_gray : R.drawable.ic_loc_not_found);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Nothing
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Nothing
    }

//-------------------------------------------------------------------------------------------------
// KART PÅ ENTEN PÅ HYBRID, KART ELLER FLYFOTO
//-------------------------------------------------------------------------------------------------

    public void selectHybridLayer() {
        // Searches the entries of the first sublayer for a description containing the word. When
        // none matches, the entry at a fixed index is used instead: 2 here, 1 for aerial and 0 for
        // the plain map. Nothing changes if the list is too short. Example: three entries with no
        // match select the third.
        LayerController layers = getBaseLayer();

        if (layers != null) {
            ItemList baseLayers = (ItemList) layers.getLayers().get(0);
            List<Item> items = baseLayers.getEntries();
            boolean found = false;
            for (Item item : items) {
                if (item.getDescription().contains("Hybrid")) {
                    layers.setBaseLayer(item);
                    found = true;
                    break;
                }
            }
            if (found == false && items.size() > 2) {
                layers.setBaseLayer(items.get(2));
            }
        }
    }

    public void setMode(byte mode) {
        // A repeated mode is ignored, so the marker and tracking are not set up twice.
        if (this.mode == mode) return;

        switch (mode) {
            case MODE_LOCATION_FOLLOW:
                // Only a change out of MODE_NORMAL adds the position marker and starts tracking.
                // Switching between follow and user control just toggles follow mode, keeping the
                // existing marker and location updates.
                if (this.mode == MODE_NORMAL) {
                    mapView.setPositionMarker(new LocationMarker(R.drawable.location_marker));
                }
                mapView.setFollowMode(true);
                if (this.mode == MODE_NORMAL) {
                    startTracking();
                }
                break;
            case MODE_USER_CONTROL:
                if (this.mode == MODE_NORMAL) {
                    mapView.setPositionMarker(new LocationMarker(R.drawable.location_marker));
                }
                mapView.setFollowMode(false);
                if (this.mode == MODE_NORMAL) {
                    startTracking();
                }
                break;
            case MODE_NORMAL:
                // Leaving a position mode removes the marker, stops following and unregisters
                // location updates.
                mapView.setPositionMarker(null);
                mapView.setFollowMode(false);
                stopTracking();
                break;
        }

        this.mode = mode;
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /** Velger flyfoto blant kartlagene. */
    public void selectAerialLayer() {
        LayerController layers = getBaseLayer();

        if (layers != null) {
            ItemList baseLayers = (ItemList) layers.getLayers().get(0);
            List<Item> items = baseLayers.getEntries();
            boolean found = false;
            for (Item item : items) {
                if (item.getDescription().contains("Flyfoto")) {
                    layers.setBaseLayer(item);
                    found = true;
                    break;
                }
            }
            if (found == false && items.size() > 1) {
                layers.setBaseLayer(items.get(1));
            }
        }
    }

    /** Velger vanlig kart blant kartlagene. */
    public void selectMapLayer() {
        LayerController layers = getBaseLayer();

        if (layers != null) {
            // Unlike the other two selectors, this one also checks for a null entry list.
            List<Item> items = ((ItemList) layers.getLayers().get(0)).getEntries();
            if (items != null) {
                boolean found = false;
                for (Item item : items) {
                    if (item.getDescription().contains("Kart")) {
                        layers.setBaseLayer(item);
                        found = true;
                        break;
                    }
                }
                if (found == false && items.size() > 0) {
                    layers.setBaseLayer(items.get(0));
                }
            }
        }
    }

//-------------------------------------------------------------------------------------------------
// RUTENAVN
//-------------------------------------------------------------------------------------------------

    /** Viser denne ruta på skjermen. */
    public void showQuery(Coordinate start, String startName, Coordinate end, String endName, Route route) {
        // A null route clears the map and leaves any previous query in place. Otherwise the
        // buttons are updated, which hides the nearby button, the route is drawn and a zoom to its
        // extent is queued. After that, map moves trigger route searches.
        clearPlaces(false);
        if(route != null) {
            query = new FragmentMap.RouteQuery();
            query.route       = route;

            query.start       = start;
            query.startName   = startName;

            query.end         = end;
            query.endName     = endName;

            updateButtons();

            rebuildRoute();

            scheduleBoxZoom();
            resultState = 1;
        }
    }

    /** Tegner ruta på nytt, med start- og målmarkør. */
    private void rebuildRoute() {
        // On a redraw, the old polylines and the start and end markers are removed; clearPlaces
        // also closes any bubble.
        if (overlay != null) {
            mapView.removeDrawLayer(overlay);
            overlay = null;

            clearPlaces(false);
        }


        if (query != null) {
            // Draws one two-point polyline for each consecutive pair of guidance points, so n
            // points give n - 1 segments. A start marker goes at the first point and an end marker
            // at the last. With one point, both markers sit on the same spot and no line is drawn.
            // Both markers use kind 1, so they are recorded and carry the route names as labels.
            List<RouteGuidance> points = query.route.getPoints();
            if (points != null) {
                int j;
                RouteGuidance point;
                overlay = new OverlayCollection();


                int n = points.size();
                if (n > 0) {
                    PolylineLayer layer;

                    point = points.get(0);
                    addPlace(point.getPosition(), point.getInstructionText(), null, null, query.startName, (byte)1, (byte)1, false);


                    Coordinate curPt  = point.getPosition();
                    Coordinate nextPt = null;
                    for (j = 1; j < n; j++) {
                        nextPt = points.get(j).getPosition();

                        layer = new PolylineLayer();
                        layer.addPoint(toMapPoint(curPt));
                        layer.addPoint(toMapPoint(nextPt));
                        layer.setColor(255, 255, 0, 0);
                        overlay.addPolyLine(layer);

                        curPt = nextPt;
                    }

                    point = points.get(n - 1);
                    addPlace(point.getPosition(), point.getInstructionText(), null, null, query.endName, (byte)2, (byte)1, false);
                }

                // The overlay is added even when the point list is empty, which keeps overlay
                // non-null so the next rebuild removes it.
                mapView.addDrawLayer(overlay);
            }
        }
    }

    /** Starter dynamisk søking. */
    private void startSearch() {
        // A running search is cancelled before a new one starts, so only the latest map box yields
        // a route.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        if (AndroidUtils.hasInternetConnection() == true && query != null) {
            BoundingBox box = mapView.getBoundingBox();
            // The south-west corner gives the minimum and the north-east corner the maximum, each
            // in longitude, latitude order.
            searchTask = new RouteSearchTask(query, box.getSouthWestCorner().getLongitude(), box.getSouthWestCorner().getLatitude(),
                    box.getNorthEastCorner().getLongitude(), box.getNorthEastCorner().getLatitude(),
                    mapView.getGroundResolutionAtCenterPoint());
            searchTask.execute();
        }
    }

    private void onQueryResult(LocationResult result) {
        if (query != null) {
            // A result is applied only while a route is still shown and the fetch found one.
            if (result.isLocated() == true) {
                query.route = result.getRoute();
                rebuildRoute();
            }
        }
    }

    /**
     * Each result is passed as its own coordinate, and all results use the default marker icon.
     * Results with an address get kind 3 and a direction icon; others get kind 2 and an info icon.
     */
    public void showPlaces(ArrayList<SearchResult> places, boolean fitToResults) {
        clearPlaces(false);

        if (places != null) {
            int n = places.size();
            Contact p  = null;
            DirectoryAddress a = null;
            for (int i = 0; i < n; i++) {
                SearchResult place = places.get(i);

                boolean isAddress = (place.getAddress() != null);
                p  = place.getContact();
                a  = place.getAddress();

                addPlace(place, place.getName(), p, a, null, (byte)0, (isAddress) ? (byte)3 : (byte)2, false);
            }
        }

        if (fitToResults) {
            scheduleFit();
        }
    }

    /** Viser bobla ved en markør, med teksten og ikonet fra markørens info.
     @param m Markøren som bobla skal peke på. */
    private void showBubble(MapMarker m) {
        // The bubble text comes from the contact, else the address, else the label. A marker with
        // none of these, or one not in markers, gets no bubble.
        if (m != null) {
            FragmentMap.MapMarkerInfo info = findMarker(m);
            Bitmap bmp  = null;
            if (info != null) {
                if (info.place != null) {
                    String text = info.place.getDisplayName();
                    String subText = info.place.getAddress();
                    bmp = renderBubble(text, subText, info.kind);
                } else if (info.address != null) {
                    String text = info.address.getFullAddress();
                    String subText = info.address.getPostArea();
                    bmp = renderBubble(text, subText, info.kind);
                } else if (info.label != null) {
                    bmp = renderBubble(info.label, null, info.kind);
                }
            }

            if (bmp != null) {
                // Scales the bitmap size by 160 / density to convert pixels to density-independent
                // units. The width is half of that, and the height adds 36. Integer arithmetic
                // truncates before rounding. Example: a 300 by 100 bitmap at density 320 gives
                // width 75 and height 86.
                int density = bmp.getDensity();
                int width = Math.round((bmp.getWidth() * 160 / density) / 2);

                int height = (bmp.getHeight() * 160 / density) + 36;

                // Setting selectedMarker along with the bubble lets a tap on the bubble be traced
                // back to its info.
                bubble = new ImageCallout(m.getPosition(), bmp, bmp,
                        width, height);
                selectedMarker = m;
                bubble.setMarker(m);
                bubble.setSelected(true);
                bubble.setEnabled(true);
                mapView.setAnnotationBubble(bubble);
                mapView.selectAnnotation(m);
            }
        }
    }

    /** Tegner bobla med tekst, eventuell undertekst og ikon: 2 = info, 3 = retning. */
    private Bitmap renderBubble(String text, String subText, byte kind) {
        initBubble();

        // Kind 2 gets the info icon and kind 3 the direction icon, the latter only with accuracy
        // level 1 or better. Icons are drawn only when a listener exists to receive the tap.
        int iconRes = -1;
        if (kind == 2) {
            iconRes = R.drawable.ic_info_wh;
        } else if (kind == 3 && app.hasAccuracyAtLeast((byte) 1)) {
            iconRes = R.drawable.ic_direction_wh;
        }

        if (listener != null && iconRes >= 0) {
            loadIcon(iconRes);
        } else {
            // No icon for this bubble, so none cached for an earlier one is drawn.
            icon = null;
            this.iconRes = -1;
        }

        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The main line is measured in bold and the subline in plain type, matching how they are
        // drawn below.
        float width = textPaint.measureText(text);

        textPaint.setTypeface(Typeface.DEFAULT);
        float subWidth = 0;
        if (subText != null) subWidth = textPaint.measureText(subText);

        int iconHeight = (icon == null) ? 0 : icon.getHeight();
        int iconWidth = (icon == null) ? 0 : icon.getWidth();

        int nLines = 1;
        if (subText != null) nLines++;

        int bubbleWidth = (int)Math.max(width, subWidth) + iconWidth + 30;
        int height = 20 + (int)Math.max(iconHeight, textSize * nLines) + 20;
        // Høyden uten polstring brukes til å sentrere ikonet
        int contentHeight = height;

        bubbleWidth += padding.left + padding.right;
        height      += padding.top  + padding.bottom;

        bubbleBackground.setBounds(0, 0, bubbleWidth, height);

        Bitmap bmp = Bitmap.createBitmap(bubbleWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        bubbleBackground.draw(canvas);

        if (icon != null) {
            // The icon is placed flush with the right padding and centered vertically within the
            // unpadded height. With the example above, it starts at x 160 and y 10 + 50 - 24 = 36.
            canvas.drawBitmap(icon, bubbleWidth - padding.right - iconWidth, padding.top + (contentHeight / 2) - (iconHeight / 2), textPaint);
        }

        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Measured from the top padding, the first baseline sits textSize below 10, and the
        // subline's baseline sits 2 * textSize below 20.
        canvas.drawText(text, 10 + padding.left, 10 + padding.top + textSize, textPaint);

        if (subText != null) {
            textPaint.setTypeface(Typeface.DEFAULT);
            canvas.drawText(subText, 10 + padding.left, 20 + padding.top + (2 * textSize), textPaint);
        }

        return bmp;
    }

    private void loadIcon(int resId) {
        // Decodes only when a different resource is requested, so consecutive bubbles of the same
        // kind reuse one bitmap.
        if (resId != iconRes) {
            Resources resources = getResources();
            icon = BitmapFactory.decodeResource(resources, resId);
            iconRes = resId;
        }
    }

    private void initBubble() {
        // The setup runs once, keyed on bubbleBackground. The padding comes from the nine-patch
        // chunk of the bubble image, and renderBubble applies it around the content.
        if (bubbleBackground == null) {
            Resources resources = getResources();
            Bitmap bg = BitmapFactory.decodeResource(resources, R.drawable.map_buble);
            byte[] chunk = bg.getNinePatchChunk();
            NinePatchChunk nineInfo = NinePatchChunk.parse(chunk);
            if (nineInfo != null) {
                bubbleBackground = new NinePatchDrawable(resources, bg, chunk, nineInfo.padding, null);
                padding = nineInfo.padding;
            }

            textSize = resources.getDimensionPixelSize(R.dimen.text_size_list_info);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(resources.getColor(R.color.White, null));
            textPaint.setTextSize(textSize);
        }
    }

}
