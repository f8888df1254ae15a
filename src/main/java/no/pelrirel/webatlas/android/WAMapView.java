/*
 * A map widget built on SurfaceView that turns touch gestures, location fixes and API calls into
 * operations on a MapEngine, and draws through a MapRenderThread. While no engine exists, layers,
 * markers, zoom and center are kept in fields. Each time the surface is created they are replayed
 * into a new engine. surfaceChanged gives the engine its size and fires MAP_READY once. Zoom is
 * kept twice: as an integer level here, and as a fine value in the engine at 256 units per level.
 * It changes by direct jumps, by a Timer-driven animation or by pinch scaling. Taps, double taps
 * and long presses are timed by this view and reported as MapState events to the registered
 * listeners.
 */
package no.pelrirel.webatlas.android;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class WAMapView extends SurfaceView implements LocationListener, MapEventListener, SurfaceHolder.Callback{
	/**
	 * Saved state used for rotation and process restore. The private parcel constructor reads the
	 * fields in the order writeToParcel writes them: center, zoom, then three flags as 0/1 ints. A
	 * field added to one must be added at the same position in the other.
	 */
	static class MapViewState extends View.BaseSavedState {
		public static final Parcelable.Creator<MapViewState> CREATOR = new Parcelable.Creator<MapViewState>() {
		    @Override
		    public MapViewState createFromParcel(Parcel in) {
		        return new MapViewState(in);
		    }

		    @Override
		    public MapViewState[] newArray(int size) {
		        return new MapViewState[size];
		    }
		};
		GeoPoint center;
		int zoom;
		boolean followMode;
		boolean navigation;
		boolean defaultBubble;

		private MapViewState(Parcel in) {
		    super(in);
		    center = in.readParcelable(GeoPoint.class.getClassLoader());
		    zoom = in.readInt();
		    followMode = in.readInt() == 1? true: false;
		    navigation = in.readInt() == 1? true: false;
		    defaultBubble = in.readInt() == 1? true: false;
		}
		
		/**
		 * Used when saving: it wraps the superclass state, and the caller fills in the fields
		 * afterwards.
		 */
		MapViewState(Parcelable in) {
			super(in);
		}
		
		 @Override
		 public void writeToParcel(Parcel out, int flags) {
		        super.writeToParcel(out, flags);
		        out.writeParcelable(this.center, 0);
		        out.writeInt(zoom);
		        out.writeInt(this.followMode ? 1 : 0);
		        out.writeInt(this.navigation ? 1 : 0);
		        out.writeInt(this.defaultBubble ? 1 : 0);
		    }
	}
	
	/**
	 * Animation state shared by the timer task and the gesture handlers. zoomTarget and
	 * currentZoom are in engine units of 256 per level. animating is set by timed zooms and by
	 * pinches alike, and while it is true panning and new animations are blocked.
	 */
	private boolean zoomingIn;
	private int zoomTarget;
	private int currentZoom;
	private boolean animating;
	
	/**
	 * Starts a Timer that moves the engine zoom 32 units toward zoomTarget every 10 ms, so one
	 * level of 256 units takes eight ticks, about 80 ms. The center is fixed first so the chosen
	 * point stays in place while zooming. The task runs on the Timer's own thread, not on the UI
	 * thread.
	 */
	private void startZoomAnimation(boolean zoomingIn) {
		this.zoomingIn = zoomingIn;
		
		this.mapEngine.setFixedCenter(true);
		this.animationTimer = new Timer();
		
		TimerTask zoomAnimation = new TimerTask() {
			@Override
			public void run() {
				currentZoom = mapEngine.getZoom();
				
				// A step can pass the target when the distance is not a multiple of 32. For
				// example, going from 3600 toward 3840 the ticks reach 3856, and the next tick
				// sets 3840 exactly and stops.
				if(
						(WAMapView.this.zoomingIn && currentZoom >= zoomTarget) ||
						(!WAMapView.this.zoomingIn && currentZoom <= zoomTarget)) {
					mapEngine.setZoom(zoomTarget); //Make sure we hit based on zoom level
					stopZoomAnimation();
				}else{
					if(WAMapView.this.zoomingIn) {
						mapEngine.setZoom(mapEngine.getZoom() + 32);
					}else{
						mapEngine.setZoom(mapEngine.getZoom() - 32);
					}
				}
				
				// Wakes the render thread so that each step is drawn.
				thread.markActivity();
			}
		};
		
		animationTimer.schedule(zoomAnimation, 0, 10);
	}
	
	/**
	 * Ends a timed zoom and copies the engine's level into zoomLevel, so later level arithmetic
	 * starts where the animation landed. It also releases the fixed center.
	 */
	private void stopZoomAnimation() {
		if(animationTimer != null) {
			animationTimer.cancel();
		}
		
		animationTimer = null;
		this.zoomLevel = mapEngine.getZoomLevel();
		mapEngine.setFixedCenter(false);
		animating = false;
	}
	
	/**
	 * Levels outside the configured min..max are ignored without error. With the cache disabled
	 * the zoom jumps straight to level*256. With it enabled an animation runs, and if no engine
	 * exists yet the level is only stored for surfaceCreated to apply.
	 */
	private void setZoomLevelAnimated(int level, boolean updateCenter) {
		if(level >= MapSettings.getInstance().getMinZoom() && level <= MapSettings.getInstance().getMaxZoom()) {
			if(!MapSettings.getInstance().isCacheEnabled()) {
				zoomLevel = level;
				if(mapEngine != null) {
					if(updateCenter){
						this.mapEngine.setCenter(mapEngine.getCenter());	
					}
					this.mapEngine.setZoom(zoomLevel*256);
				}

			}else{
				if(mapEngine != null) {
					animateZoomTo(level, updateCenter);
				}else{
					zoomLevel = level;
				}
			}
		}
	}
	
	/**
	 * Only a running timer counts as an animation in progress. The flag is cleared when no timer
	 * exists, so an animating flag left by a pinch does not block this call. A second call while
	 * the timer runs is dropped, not retargeted.
	 */
	private void animateZoomTo(int zoom, boolean updateCenter) {
		if(animationTimer == null) {
			animating = false;
		}
		
		if(!animating) {
			if(updateCenter) {
				this.mapEngine.setCenter(mapEngine.getCenter());
			}
			animating = true;
			zoomTarget = zoom * 256;
			
			if(mapEngine != null) {
				// The direction is chosen once from the raw engine zoom. For example, target level
				// 15 (3840) against a current 3584 zooms in.
				if(zoomTarget > mapEngine.getZoom()) {
					startZoomAnimation(true);
				}else{
					startZoomAnimation(false);
				}
			}else{
				animating = false;
			}
		}
	}
	
	/**
	 * Unlike animateZoomTo, this needs both no timer and animating false, so a pinch in progress
	 * blocks a double-tap zoom. The tapped point becomes the fixed center. The target is one level
	 * (256 units) above the current raw zoom, which may be fractional after a pinch.
	 */
	private void animateZoomInAt(int x, int y) {
		if(animationTimer == null && !animating) {
			animating = true;
			mapEngine.setFixedCenter(true);
			mapEngine.setCenter(mapEngine.pixelToLatLng(x, y));

			
			zoomTarget = mapEngine.getZoom() + 256;
			if(mapEngine != null) {
				startZoomAnimation(true);				
			}else{
				animating = false;
			}
		}
	}
	
	/**
	 * Applies a pinch step only if the scaled zoom stays within the level bounds times 256, with
	 * 10 units of slack. For example, with min 3 and max 20 the accepted range is 758 to 5130. The
	 * first step sets animating and fixes the center, so panning and timed zooms stay off until
	 * finishScaleGesture.
	 */
	private void applyPinchScale(float mScaleFactor) {
		if(((mapEngine.getZoom() * mScaleFactor)) >= (float)(MapSettings.getInstance().getMinZoom()*256)-10 && 
				((mapEngine.getZoom() * mScaleFactor)) <= (float)(MapSettings.getInstance().getMaxZoom()*256)+10) {

			if(!animating) {
				animating = true;
				this.mapEngine.setFixedCenter(true);
			}
			
			if(mapEngine != null) {
				mapEngine.setZoom((int)(mapEngine.getZoom() * mScaleFactor));
			}
			
			this.requestRender();
		}
	}
	
	/**
	 * Runs when the pinch ends. It clears the inertia pan so the lift does not fling the map,
	 * snaps the engine to a whole level, copies that level into zoomLevel, and releases the fixed
	 * center and the animating flag.
	 */
	private void finishScaleGesture() {
		panX = 0;
		panY = 0;
		
		mapEngine.snapToZoomLevel();
		this.zoomLevel = mapEngine.getZoomLevel();
		mapEngine.setFixedCenter(false);
		animating = false;
	}
	
	private Handler  handler;               // Runs delayed touch tasks.
	private Runnable tapRunnable;                // Delivers a single tap
	private Runnable bubbleHideRunnable;
	private LongPressTimer longPressTimer;
	
	private Timer animationTimer;
	/**
	 * The most recently initialised view, returned by getInstance.
	 */
	private static WAMapView instance;
	private ScaleGestureDetector scaleDetector;
	private SurfaceHolder holder;

	// User preference center position.
	private GeoPoint center = new GeoPoint(10.75389862060547, 59.90611313587528, CoordinateSystem.EPSG4326);
	
	/**
	 * Null until surfaceCreated. Most public methods check it, and without it they only update the
	 * fields that surfaceCreated later replays into a new engine.
	 */
	private MapEngine mapEngine;
	/**
	 * Created in surfaceCreated; requestRender wakes it.
	 */
	private MapRenderThread thread;
	
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Display density rounded to an int, so 1.5 becomes 2; it scales the drag threshold.
	 */
	private int density = 0;
	/**
	 * The pointer whose coordinates drive panning, or -1 when no finger is down.
	 */
	private int activePointerId = -1;
	
	private float touchX;
	private float touchY;
	
	/* Pan drag distance */
	private float panX;
	private float panY;
	
	/**
	 * Time of the last recognised double tap, not of single taps. It keeps a third quick press
	 * from counting as another double tap.
	 */
	private long lastTapTime = 0;
	private long lastDownTime;
	private long lastMoveTime;
	// User preference zoom
	private int zoomLevel = 14;
	
	/**
	 * Damped factor of the current pinch step, reset to 0 when the pinch ends.
	 */
	private float scaleFactor = 1.f;
	private Vibrator vibrator;
	private Callout annotationBubble;
	
	/**
	 * Marker that surfaceCreated passes to navigateTo when a new engine starts.
	 */
	private MapMarker selectedAnnotation;
	private LocationMarker positionMarker;
	
	/**
	 * True when more than two pointers are down and false with one; exactly two leaves it
	 * unchanged. While true, ScaleListener does not lock a pinch focus.
	 */
	private boolean multiTouch = false;

	/**
	 * These lists outlive the engine. annotationLayers is locked during add, remove and hit
	 * testing; the other lists are not locked.
	 */
	private final ArrayList<MapLayer> layers = new ArrayList<MapLayer>();
	private final ArrayList<OverlayCollection> drawLayers = new ArrayList<OverlayCollection>();
	private final ArrayList<MarkerCluster> annotationLayers = new ArrayList<MarkerCluster>();
	private final List<MapEventListener> mapListeners = new ArrayList<MapEventListener>();
	
	private boolean moved = false;			//Tracks if this is a drag
	private boolean longPressReady = false;
	private long longPressDelayMs = 1200;	//delay before longpress required
	private long moveWindowMs = 333;		//max time since last move for pan inertia
	private long tapWindowMs = 200;			//max press duration for a tap
	private boolean skipTap = false;		//Set by a doubletap
	private boolean longPressFired = false; //A longpress has been delivered
	
	/**
	 * Set by the first surfaceChanged, so MAP_READY is delivered once per view even when the
	 * surface is recreated.
	 */
	private boolean mapReady = false;
	
	private boolean draggableAnnotations = false;
	private MapMarker draggedAnnotation = null;
	private boolean draggingAnnotation = false;
	/**
	 * When true, a long press passes the finger position to the engine as a touch position and
	 * shows the crosshair until the lift.
	 */
	private boolean mapDragging = false;
	
	private boolean followMode = false;
	private boolean navigationEnabled = true;
	private boolean defaultAnnotationBubble = false;
	/**
	 * When true, onLocationChanged drops fixes that are less accurate and not much newer than the
	 * current one.
	 */
	private boolean filteringLocationUpdates = true;
	
	public WAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Registers this view for surface callbacks, which drive the engine and thread lifetime. It
	 * creates the pinch detector, and a Handler on the constructing thread's looper that runs the
	 * delayed tap and bubble-hide tasks.
	 */
	private void init(final Context context) {
		holder = getHolder();
		instance = this;

		holder.addCallback(this);

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		handler = new Handler();

		// Runnable for posting delayed touch "tasks"
		tapRunnable = new Runnable() {
			@Override
			public void run() {
				onTap();
			}
		};

		bubbleHideRunnable = new Runnable() {
			@Override
			public void run() {
				hideBubble();
			}
		};

		// Adding 0.5 before the int cast rounds to the nearest whole density.
		density = (int) (getResources().getDisplayMetrics().density + 0.5f);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * onMapEvent calls listeners in the order they were added. Duplicates are not checked, so a
	 * listener added twice gets each event twice.
	 */
	public void addMapListener(MapEventListener listener) {
		this.mapListeners.add(listener);
	}

	/**
	 * Zooms in one level around the given pixel. Animated when the cache is enabled.
	 */
	public void zoomInAt(int x, int y) {
		// The bound check uses the stored integer level, which after a fractional pinch zoom may
		// differ from the engine's value.
		if (this.zoomLevel + 1 <= MapSettings.getInstance().getMaxZoom()) {
			if (!MapSettings.getInstance().isCacheEnabled()) {
				this.zoomLevel += 1;
				if (this.mapEngine != null) {
					this.mapEngine.setCenter(this.mapEngine.pixelToLatLng(x, y));
					this.mapEngine.setZoom(this.zoomLevel * 256);
				}
			} else {
				animateZoomInAt(x, y);
			}
		}
	}

	public void setZoomLevel(int newZoom) {
		setZoomLevelAnimated(newZoom, true);
	}

	/**
	 * A layer that also implements MapEventListener is registered as a listener too, so it
	 * receives the same events as external listeners.
	 */
	public void addLayer(MapLayer layer) {
		this.layers.add(layer);

		if (this.mapEngine != null) {
			this.mapEngine.addLayer(layer);
		}
		registerLayer(layer);
	}

	/**
	 * Locked because annotationsAt iterates this list while handling touches.
	 */
	public void addAnnotationLayer(MarkerCluster layer) {
		synchronized (this.annotationLayers) {
			this.annotationLayers.add(layer);
		}

		if (this.mapEngine != null) {
			this.mapEngine.addWidget(layer);
		}
	}

	public void addDrawLayer(OverlayCollection layer) {
		this.drawLayers.add(layer);

		if (this.mapEngine != null) {
			this.mapEngine.addOverlay(layer);
		}
	}

	private void registerLayer(MapLayer mapLayer) {
		if (mapLayer instanceof MapEventListener) {
			this.mapListeners.add((MapEventListener) mapLayer);
		}
	}

	/**
	 * Nothing is cleared unless an engine with a navigator exists. Otherwise selectedAnnotation
	 * stays and is replayed on the next surfaceCreated.
	 */
	public void clearSelection() {
		if (this.mapEngine != null && this.mapEngine.getNavigator() != null) {
			this.mapEngine.stopNavigation();
			this.selectedAnnotation = null;
		}
	}

	public Callout getAnnotationBubble() {
		return this.annotationBubble;
	}

	/**
	 * @return a copy of the annotationLayers
	 */
	public ArrayList<MarkerCluster> getAnnotationLayers() {
		return new ArrayList<MarkerCluster>(this.annotationLayers);
	}

	public BoundingBox getBoundingBox() {
		return this.mapEngine.getBoundingBox();
	}

	/**
	 * Refreshes the cached center from the engine when there is one, so onSaveInstanceState stores
	 * the live position.
	 */
	public GeoPoint getCenterCoordinate() {
		if (this.mapEngine != null) {
			this.center = this.mapEngine.getCenter();
		}
		return this.center;
	}

	public ArrayList<OverlayCollection> getDrawLayers() {
		return new ArrayList<OverlayCollection>(this.drawLayers);
	}

	/**
	 * Calculates the resolution of the current zoom level at the center
	 * 
	 * @return ground resolution
	 */
	public double getGroundResolutionAtCenterPoint() {
		// Uses the cached center and the integer zoomLevel, not the engine's live values. After
		// panning it lags until getCenterCoordinate or pauseRender refreshes center.
		return MercatorProjection.groundResolution(this.center.getLatitude(), this.zoomLevel, 256);
	}

	public ArrayList<MapLayer> getLayers() {
		return new ArrayList<MapLayer>(this.layers);
	}

	public LocationMarker getPositionMarker() {
		return this.positionMarker;
	}

	public int getZoomLevel() {
		return this.zoomLevel;
	}

	public boolean isNavigationEnabled() {
		return this.navigationEnabled;
	}

	public boolean isFollowMode() {
		return this.followMode;
	}

	public boolean isUsingDefaultAnnotationBubble() {
		return this.defaultAnnotationBubble;
	}

	/**
	 * Try to move the map center by pixel offset.
	 * 
	 * @param x
	 *            Pixels along x-axis.
	 * @param y
	 *            Pixels along y-axis.
	 */
	public void panBy(int x, int y) {
		// Ignored while a zoom animation or a pinch holds animating, so a drag during a zoom does
		// not shift the fixed center.
		if (!this.animating && this.mapEngine != null) {
			this.mapEngine.panBy(x, y);
		}
	}

	public void removeAnnotationLayer(MarkerCluster layer) {
		synchronized (this.annotationLayers) {
			this.annotationLayers.remove(layer);
		}
		if (this.mapEngine != null)
			this.mapEngine.removeWidget(layer);
	}

	public void removeDrawLayer(OverlayCollection layer) {
		this.drawLayers.remove(layer);
		if (this.mapEngine != null) {
			this.mapEngine.removeOverlay(layer);
		}
	}

	public void requestRender() {
		if (this.thread != null) {
			this.thread.markActivity();
		}
	}

	/**
	 * Resumes rendering updates if paused.
	 */
	public void resumeRender() {
		if (this.thread != null)
			this.thread.setPaused(false);
	}

	/**
	 * With an engine but no navigator nothing happens. Without an engine the marker is stored for
	 * surfaceCreated.
	 */
	public void selectAnnotation(MapMarker tag) {
		if (tag == null)
			return;

		if (this.mapEngine != null) {
			if (this.mapEngine.getNavigator() != null) {
				this.mapEngine.navigateTo(tag);
			}
		} else {
			this.selectedAnnotation = tag;
		}
	}

	public void onDrawHook() {
	}

	/**
	 * Pauses rendering updates.
	 */
	public void pauseRender() {
		// Caching the center here lets an engine built by a later surfaceCreated resume at the
		// same place.
		if (this.mapEngine != null && this.mapEngine.getCenter() != null) {
			this.center = this.mapEngine.getCenter(); // Make sure view persists after rotation
		}

		if (this.thread != null)
			this.thread.setPaused(true);

		try {
			Thread.sleep(6);
		} catch (InterruptedException ex) {
			Log.e("WALib", "Map View pausing thread sleep failed");
			ex.printStackTrace();
		}
	}

	/**
	 * Ends the render thread for good, as when the owner of this view is destroyed.
	 */
	public void stopRender() {
		if (this.thread != null)
			this.thread.setRunning(false);
	}

	public static WAMapView getInstance() {
		return instance;
	}

	/**
	 * Called on the UI thread by LongPressTimer.onPostExecute with the press position. A hit on
	 * markers delivers an annotation long press. With draggable annotations, the first MapMarker
	 * among the hits becomes the dragged one and the device vibrates for 150 ms. longPressFired
	 * then makes ACTION_MOVE treat the press as a drag, and makes ACTION_UP deliver
	 * ACTION_LONGPRESS_LIFTED.
	 */
	void onLongPress(int x, int y) {
		MapState state;
		GeoPoint geoPosition = MapEngine.getInstance().pixelToLatLng(x, y);
		ArrayList<BoundsProvider> markerTouched = annotationsAt(x, y);

		if (markerTouched != null) {
			state = new MapState(MapAction.ACTION_ANNOTATION_LONGPRESS, new Point2D(x, y), geoPosition, markerTouched);
			if (this.draggableAnnotations) {
				Iterator<BoundsProvider> it = markerTouched.iterator();

				while (it.hasNext()) {
					BoundsProvider token = it.next();
					if (token instanceof MapMarker) {
						this.draggedAnnotation = ((MapMarker) token);
						this.draggingAnnotation = true;
						this.vibrator.vibrate(150);
						break;
					}
				}
			}
		} else {
			state = new MapState(MapAction.ACTION_LONGPRESS, new Point2D(x, y), geoPosition);
		}

		this.onMapEvent(state);
		this.longPressFired = true;

		if (this.mapDragging) {
			this.draggingAnnotation = true;
			this.mapEngine.setTouchPosition(x, y);
			this.mapEngine.setCrosshairVisible(true);
		}
	}

	/**
	 * Also receives the engine's events, because surfaceCreated registers this view as the
	 * engine's listener. Each event is forwarded to every registered listener.
	 */
	@Override
	public void onMapEvent(MapState event) {
		for (MapEventListener listener : this.mapListeners) {
			listener.onMapEvent(event);
		}
	}

	/**
	 * Moves the map center and zooms to the Bounding box.
	 * 
	 * @param boundingBox
	 *            settings for south,west,north,east corners in WGS84
	 * @param jumpDirectly
	 *            when false, the view is zoomed one level further in
	 */
	public void zoomToBoundingBox(final BoundingBox boundingBox, boolean jumpDirectly) {
		// The midpoint is taken in pixel space at level 21 with 256-pixel tiles, not by averaging
		// degrees. It is therefore the center of the box on the Mercator map.
		int MAX_ZOOM = 21;

		final Point2D start = MercatorProjection.latLonPointToPixel(boundingBox.getNorthEastCorner(), MAX_ZOOM, 256);
		final Point2D finish = MercatorProjection.latLonPointToPixel(boundingBox.getSouthWestCorner(), MAX_ZOOM, 256);

		final Point2D centerPoint = new Point2D(finish.getX() + ((start.getX() - finish.getX()) / 2), finish.getY() + ((start.getY() - finish.getY()) / 2));
		this.center = MercatorProjection.pixelToLatLon(centerPoint, MAX_ZOOM, 256);

		if (this.mapEngine != null) {
			this.mapEngine.resetCenter(this.center);

			// Tries levels from the deepest down, so the first level where both corners fall
			// strictly inside the view is the deepest one that shows the whole box. For example,
			// if that level is 12 and jumpDirectly is false, 13 is used unless 12 is the maximum.
			// If no level fits, only center changes.
			for (int i = MapSettings.getInstance().getMaxZoom(); i >= MapSettings.getInstance().getMinZoom(); --i) {
				final Point2D startPixel = this.mapEngine.toPixelAtZoom(boundingBox.getSouthWestCorner(), i);
				final Point2D finishPixel = this.mapEngine.toPixelAtZoom(boundingBox.getNorthEastCorner(), i);

				// This test compares pixel coordinates with the view size for equality, so it
				// matches only when the corners land exactly on the view edges.
				if (startPixel.getY() == this.viewHeight && Math.abs(finishPixel.getY()) < 0.00001 && Math.abs(startPixel.getX()) < 0.00001 && finishPixel.getX() == this.viewWidth) {
					// Found zoom level that fits
					this.setZoomLevelAnimated(i, false);
					return;
				} else if (startPixel.getY() < this.viewHeight && finishPixel.getY() > 0 && startPixel.getX() > 0 && finishPixel.getX() < this.viewWidth) {
					this.setZoomLevelAnimated((!jumpDirectly && i < MapSettings.getInstance().getMaxZoom())? i + 1: i, false);
					return;
				}
			}
		}
	}
	
	/**
	 * Animates to zoom and center map to include all annotations in list.
	 */
	public void zoomToAnnotations(List<MapMarker> annotations) {
		if(annotations == null || annotations.size() == 0)
			return;
		
		GeoPoint nw = annotations.get(0).getPosition();
		GeoPoint se;
		
		// nw collects the largest latitude and longitude seen and se the smallest, one coordinate
		// at a time. For example, points (10,60) and (11,59) as lon,lat give nw (11,60) and se
		// (10,59). With one marker both corners are the same point. Passing true uses the deepest
		// fitting level without the extra step.
		if(annotations.size() > 1) {
			se = nw; 
		
			for(int i = 1; i < annotations.size(); i++) {
				GeoPoint point = annotations.get(i).getPosition();
				
				if(point.getLatitude() > nw.getLatitude()) {
					nw = new GeoPoint(nw.getLongitude(), point.getLatitude(), CoordinateSystem.EPSG4326);
				}
				if(point.getLongitude() > nw.getLongitude()) {
					nw = new GeoPoint(point.getLongitude(), nw.getLatitude(), CoordinateSystem.EPSG4326);
				}
				if(point.getLatitude() < se.getLatitude()) {
					se = new GeoPoint(se.getLongitude(), point.getLatitude(), CoordinateSystem.EPSG4326);
				}
				if(point.getLongitude() < se.getLongitude()) {
					se = new GeoPoint(point.getLongitude(), se.getLatitude(), CoordinateSystem.EPSG4326);
				}
			}
		}else{
			se = nw;
		}
		
		this.zoomToBoundingBox(new BoundingBox(nw, se), true);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Runs from tapRunnable 300 ms after a short, still press, and uses the last stored touch
	 * position. Only the first hit element is acted on. With the default bubble, a MapMarker is
	 * selected and navigated to; a ClusterMarker zooms to its items. A tap on the bubble delivers
	 * no event. A plain tap hides the bubble when the default bubble is used.
	 */
	void onTap() {
		int x = (int) this.touchX;
		int y = (int) this.touchY;
		MapState state;
		GeoPoint geoPosition = MapEngine.getInstance().pixelToLatLng(x, y);
		ArrayList<BoundsProvider> markerTouched = this.annotationsAt(x, y);

		if (markerTouched != null) {
			state = new MapState(MapAction.ACTION_ANNOTATION_TAP, new Point2D(x, y), geoPosition, markerTouched);
			if (markerTouched.get(0) instanceof MapMarker && this.isUsingDefaultAnnotationBubble()) {
				this.selectedAnnotation = (MapMarker) markerTouched.get(0); // Vi velger bare den første annotasjonen
				this.mapEngine.navigateTo((MapMarker) markerTouched.get(0));
			}else if(markerTouched.get(0) instanceof ClusterMarker) {
				zoomToAnnotations(((ClusterMarker)markerTouched.get(0)).getItems());
			}
		// Dont' deliver event if on popover
		} else if (this.isUsingDefaultAnnotationBubble() && isOnAnnotationBubble(x, y)) {
			return;
		} else {
			state = new MapState(MapAction.ACTION_TAP, new Point2D(x, y), geoPosition);
			if (this.isUsingDefaultAnnotationBubble()) {
				this.mapEngine.setNavigating(false); // makes bubble disappear upon tapping map.
			}
		}

		this.onMapEvent(state);
	}

	/*
	 * Handles taps, doubletaps, longpresses, panning and pinch zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// getAction packs the pointer index together with the action; the mask below extracts the
		// action.
		final int action = me.getAction();
		if (me.getPointerCount() > 2) {
			this.multiTouch = true;
		} else if (me.getPointerCount() == 1) {
			this.multiTouch = false;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Resets the engine pixel offset to the view center, which cancels any inertia offset
			// set by the previous lift.
			if (MapSettings.getInstance().isCacheEnabled() && this.mapEngine != null) {
				this.mapEngine.setPixelOffset(this.viewWidth / 2, this.viewHeight / 2);
			}
			this.panX = 0;
			this.panY = 0;

			final float x = me.getX();
			final float y = me.getY();

			// Pressing the bubble selects it and schedules a deselect after 500 ms. ACTION_UP
			// removes that task, so only a lift within 500 ms finds the bubble still selected and
			// reports a bubble tap.
			if (this.isOnAnnotationBubble((int) x, (int) y)) {
				this.annotationBubble.setSelected(true);
				this.handler.postDelayed(this.bubbleHideRunnable, 500);
			}

			// Doubletap
			long now = System.currentTimeMillis();
			// A double tap is a press less than 250 ms after the previous press and more than 450
			// ms after the previous double tap. For example, presses at 1000 and 1200 ms form one.
			// A third press at 1350 ms does not, since only 150 ms have passed since lastTapTime.
			if (now - this.lastDownTime < 250 && now - this.lastTapTime > 450) {
				this.lastTapTime = System.currentTimeMillis();
				if (this.isNavigationEnabled()) {
					this.zoomInAt((int) x, (int) y);
				}
				// skipTap stops this press's lift from posting a tap. That lift also removes the
				// tap posted by the first press if it has not run yet.
				this.skipTap = true;
				this.onMapEvent(new MapState(MapAction.ACTION_DOUBLETAP));
			}

			this.touchX = x;
			this.touchY = y;
			this.activePointerId = me.getPointerId(0);

			this.lastDownTime = System.currentTimeMillis();
			this.moved = false;
			this.longPressReady = false; // Reset longpress
			
			// Engine events stay suppressed during the press until ACTION_UP or the end of the
			// long-press timer. A new timer is started for every press.
			if (this.mapEngine != null) {
				this.mapEngine.setEventsSuppressed(true);
				this.longPressTimer = new LongPressTimer((int) this.touchX, (int) this.touchY);
				this.longPressTimer.execute();
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Interact
			final int pointerIndex = me.findPointerIndex(this.activePointerId);
			final float x = me.getX(pointerIndex);
			final float y = me.getY(pointerIndex);

			this.lastMoveTime = System.currentTimeMillis();

			// During a pinch, moves change nothing here because the scale detector owns them. For
			// example, density 2 gives a 20 px threshold, so a move of (12,16) has distance 20 and
			// is not yet a drag.
			if (!this.scaleDetector.isInProgress()) {
				// Drag threshold is 10 times the density; once crossed, the rest of the gesture is a drag
				this.moved = this.moved || Math.hypot((int) (this.touchX - x), (int) (this.touchY - y)) > (this.density * 10);

				// Below the threshold and before any long press, inertia is zeroed so a tap-sized
				// wobble does not fling the map.
				if (!this.moved && !this.longPressFired) { // Jitter
					this.panY = 0;
					this.panX = 0;
				} else {
					// Stop the longpress timer when dragging
					if (this.mapEngine != null && this.longPressTimer != null)
						this.longPressTimer.requestStop();

					// Do not move if annotation selected
					if (this.isNavigationEnabled() && !this.draggingAnnotation) {
						// The pan opposes the finger movement to keep the touched point under the
						// finger. panX and panY keep ten times the latest step for inertia, so a 5
						// px step stores 50.
						this.panBy(-(int) (x - this.touchX), -(int) (y - this.touchY));

						this.panX = (x - this.touchX) * 10;
						this.panY = (y - this.touchY) * 10;
					}

					// Moving the reference point makes each step relative to the previous move,
					// not to the press.
					this.touchX = x;
					this.touchY = y;

					if (this.mapDragging && this.mapEngine != null) { // Drag map under fixed position
						this.mapEngine.setTouchPosition(x, y);
					}

					if (this.draggableAnnotations && this.draggedAnnotation != null) { // Drag annotation under finger
						this.draggedAnnotation.setPosition(this.mapEngine.pixelToLatLng(x, y));
					}
				}
			}
			this.requestRender();
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (this.annotationBubble != null) {
				this.handler.removeCallbacks(this.bubbleHideRunnable);

				if (this.annotationBubble.isSelected() && this.annotationBubble.isEnabled()) {
					final float x = me.getX();
					final float y = me.getY();
					final GeoPoint geoPosition = MapEngine.getInstance().pixelToLatLng((int) x, (int) y);

					final ArrayList<BoundsProvider> bubbleTouched = new ArrayList<BoundsProvider>();
					if (this.annotationBubble.getMarker() != null)
						bubbleTouched.add(this.annotationBubble.getMarker());
					this.onMapEvent(new MapState(MapAction.ACTION_BUBBLE_TAP, new Point2D(x, y), geoPosition, bubbleTouched));
				}
				this.annotationBubble.setSelected(false);
			}
			this.activePointerId = -1;

			// Discard tap requests when dragging
			this.handler.removeCallbacks(this.tapRunnable);
			final long now = System.currentTimeMillis();

			// Inertia pan
			if (MapSettings.getInstance().isCacheEnabled()) {
				// Inertia applies only if the finger moved within 333 ms before lifting. The
				// engine offset is then shifted by the stored pan. For example, a 1080x1920 view
				// with pan (50,-30) gives offset (490,990).
				if (!this.animating && this.mapEngine != null && (now - this.lastMoveTime) < this.moveWindowMs) {
					this.mapEngine.setPixelOffset((this.viewWidth / 2) - (int) this.panX, (this.viewHeight / 2) - (int) this.panY);
				} else {
					this.panX = 0;
					this.panY = 0;
				}
			}

			if (this.mapEngine != null) {
				// Stopping the timer makes it end without a long press if it has not fired yet.
				this.longPressTimer.requestStop();
				this.mapEngine.setEventsSuppressed(false);
			}

			// A lift within 200 ms of the press that did not move posts the tap 300 ms later,
			// which leaves time for a second press to make a double tap.
			if (now - this.lastDownTime < this.tapWindowMs) { // Tap max time
				if (!this.skipTap && !this.moved) { // Force skipTap instead of delete task because onMove not guaranteed
					this.handler.postDelayed(this.tapRunnable, 300);
				}
				this.skipTap = false;
			}

			// Setting moved after the lift means that move events arriving before the next press
			// skip the jitter branch.
			this.moved = true;

			// Longpress ended, deliver event
			if (this.longPressFired) {
				// Clearing the flag first keeps a later lift from delivering a second lifted
				// event.
				this.longPressFired = false;

				final float x = me.getX();
				final float y = me.getY();
				final GeoPoint geoPosition = MapEngine.getInstance().pixelToLatLng((int) x, (int) y);
				MapState state;

				// If dragging
				if (this.draggableAnnotations) {
					if (this.draggedAnnotation != null) {
						ArrayList<BoundsProvider> annotations = new ArrayList<BoundsProvider>(1);
						annotations.add(this.draggedAnnotation);
						state = new MapState(MapAction.ACTION_LONGPRESS_LIFTED, new Point2D(x, y), geoPosition, annotations);
					} else {
						state = new MapState(MapAction.ACTION_LONGPRESS_LIFTED, new Point2D(x, y), geoPosition);
					}
					this.draggedAnnotation = null;
					this.draggingAnnotation = false;
				} else {
					state = new MapState(MapAction.ACTION_LONGPRESS_LIFTED, new Point2D(x, y), geoPosition);
				}

				this.onMapEvent(state);
			}

			// Map dragging
			if (this.mapDragging) {
				this.draggingAnnotation = false;
				if (this.mapEngine != null)
					this.mapEngine.setCrosshairVisible(false);
			}

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// For pointer events, the index of the lifted pointer is held in the upper bits of the
			// action.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = me.getPointerId(pointerIndex);

			if (pointerId == this.activePointerId) {
				// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				this.activePointerId = me.getPointerId(newPointerIndex);
				this.touchX = me.getX(newPointerIndex);
				this.touchY = me.getY(newPointerIndex);
			} else {
				// If the active pointer cannot be found, the coordinates fall back to the first
				// pointer.
				try {
					this.touchX = me.getX(me.findPointerIndex(this.activePointerId));
					this.touchY = me.getY(me.findPointerIndex(this.activePointerId));
				} catch (Exception ex) {
					this.touchX = me.getX();
					this.touchY = me.getY();
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			this.longPressReady = false;
			this.activePointerId = -1;
			break;
		}

		}

		// Every event also goes to the scale detector after the switch, so isInProgress above
		// reflects the state before this event. Returning true keeps the rest of the gesture
		// coming to this view.
		this.scaleDetector.onTouchEvent(me);
		return true;
	}

	void hideBubble() {
		if (this.annotationBubble != null) {
			this.annotationBubble.setSelected(false);
		}
	}

	/**
	 * The bounds test is strict, so a touch on the bubble's edge counts as outside. Without the
	 * default bubble the result is false.
	 */
	private boolean isOnAnnotationBubble(int tx, int ty) {
		if (this.isUsingDefaultAnnotationBubble() && this.annotationBubble != null) {
			Rect offset = this.annotationBubble.getBounds();
			if (tx > offset.left && tx < offset.right && ty < offset.bottom && ty > offset.top) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the annotations whose bounds contain (x,y).
	 * 
	 * @param x
	 * @param y
	 * @return The touched annotation tokens, or null if none was touched
	 */
	private ArrayList<BoundsProvider> annotationsAt(final int x, final int y) {
		// Synchronised with add and remove on the same list. Returns null, not an empty list, when
		// nothing is hit, and callers test for null. For layers with clustering, clusters are
		// tested before the unclustered markers, so a hit cluster comes first in that layer's
		// results.
		synchronized (this.annotationLayers) {
			ArrayList<BoundsProvider> markers = null;

			for (MarkerCluster layer : annotationLayers) {
				List<BoundsProvider> annotations = new ArrayList<BoundsProvider>();

				if (layer.isClusteringEnabled()) { // Hit cluster and not annotation
					annotations.addAll(layer.getClusters());
					annotations.addAll(layer.getUnclusteredMarkers());
				} else {
					annotations.addAll(layer.getMarkers());
				}

				for (BoundsProvider boundsProvider : annotations) {
					Rect offset = boundsProvider.getBounds();
					if (x > offset.left && x < offset.right && y < offset.bottom && y > offset.top) {
						// Token touched
						if (markers == null) {
							markers = new ArrayList<BoundsProvider>();
						}
						markers.add(boundsProvider);
					}
				}
			}

			return markers;
		}
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState. The setters run in order:
		// center, then zoom with recentering, then the flags. With no engine yet they only fill
		// the fields that surfaceCreated uses.
		MapViewState savedState = (MapViewState) state;
	    super.onRestoreInstanceState(savedState.getSuperState());
	    setCenterCoordinate(savedState.center);
	    setZoomLevel(savedState.zoom);
	    setFollowMode(savedState.followMode);
	    setEnableNavigation(savedState.navigation);
	    setUsingDefaultAnnotationBubble(savedState.defaultBubble);
	    this.requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
	    Parcelable superState = super.onSaveInstanceState();
	    MapViewState state = new MapViewState(superState);
	    state.center = getCenterCoordinate();
	    state.zoom = getZoomLevel();
	    state.followMode = this.followMode;
	    state.navigation = this.navigationEnabled;
	    state.defaultBubble = this.defaultAnnotationBubble;
	    return state;
	}

	
	/**
	 * When filtering, a fix is dropped if its accuracy radius exceeds the marker's by more than 5
	 * and it is at most 20000 ms newer. For example, with a stored radius of 10 and a new one of
	 * 20, the fix is dropped if 5000 ms newer and kept if 25000 ms newer. Nothing happens without
	 * a position marker, and exceptions are swallowed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try{
			final double lat = location.getLatitude();
			final double lon = location.getLongitude();
			
			if (this.positionMarker != null) {
				boolean tooInaccurate = location.getAccuracy() > this.positionMarker.getAccuracy() + 5;
				boolean newReadingAge = location.getTime() - this.positionMarker.getTime() > 20000;
				if(this.filteringLocationUpdates && tooInaccurate && !newReadingAge) {
					return;
				}
				
				this.positionMarker.setLocation(location);
				
				if(this.isFollowMode()){
					this.mapEngine.moveTo(new GeoPoint(lon, lat, CoordinateSystem.EPSG4326));
				}
			}
		}catch (Exception e) {
			// Could happen
		}
	}

	/**
	 * The bubble is handed to the engine as its navigator. Without an engine, surfaceCreated does
	 * this later.
	 */
	public void setAnnotationBubble(Callout annotationBubble) {
		this.annotationBubble = annotationBubble;
		if (this.mapEngine != null) {
			this.mapEngine.setNavigator(annotationBubble);
		}
	}

	/**
	 * Stored as well as applied, so a later engine starts at this point.
	 */
	public void setCenterCoordinate(GeoPoint aCenter) {
		this.center = aCenter;
		if (this.mapEngine != null) {
			this.mapEngine.moveTo(aCenter);
		}

	}

	public void setDraggableAnnotations(boolean draggableAnnotations) {
		this.draggableAnnotations = draggableAnnotations;
	}

	public void setEnableNavigation(boolean enable) {
		this.navigationEnabled = enable;
	}
	
	public void setFilteringLocationUpdates(boolean filters) {
		this.filteringLocationUpdates = filters;
	}

	public void setFollowMode(boolean mode) {
		this.followMode = mode;
	}

	public void setPositionMarker(LocationMarker positionMarker) {
		this.positionMarker = positionMarker;
		if (this.mapEngine != null) {
			this.mapEngine.setLocationMarker(positionMarker);
		}
	}

	public void setUsingDefaultAnnotationBubble(boolean mode) {
		this.defaultAnnotationBubble = mode;
	}


	/**
	 * Stores the surface size for zoomToBoundingBox and inertia panning, and delivers MAP_READY on
	 * the first call only.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;

		// Update the engine size before MAP_READY is delivered
		MapEngine.getInstance().setHeight(height);
		MapEngine.getInstance().setWidth(width);
		
		if (!this.mapReady) {
			this.mapReady = true;
			this.onMapEvent(new MapState(MapAction.MAP_READY));
		}
	}

	/**
	 * Builds a new engine from the stored center, size and zoomLevel, and registers this view as
	 * its listener. It then replays the layers, overlays, annotation layers, position marker,
	 * bubble and selection, and starts a fresh render thread. The size fields still hold the
	 * previous surface's values until surfaceChanged runs, and are 0 the first time.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		this.mapEngine = new MapEngine(this.center, this.viewWidth, this.viewHeight);
		this.mapEngine.addListener(this);
		this.mapEngine.setZoom(this.zoomLevel * 256);

		for (MapLayer layer : this.layers) {
			this.mapEngine.addLayer(layer);
		}
		for (OverlayCollection layer : this.drawLayers) {
			this.mapEngine.addOverlay(layer);
		}
		for (MarkerCluster layer : this.annotationLayers) {
			this.mapEngine.addWidget(layer);
		}
		if (this.positionMarker != null) {
			this.mapEngine.setLocationMarker(this.positionMarker);
		}
		if (this.annotationBubble != null) {
			this.mapEngine.setNavigator(this.annotationBubble);
		}
		if (this.selectedAnnotation != null) {
			this.mapEngine.navigateTo(this.selectedAnnotation);
		}

		this.thread = new MapRenderThread(holder);
		this.thread.setRunning(true);
		this.thread.setPaused(false);
		this.thread.start();
	}

	/**
	 * Stops the render thread and clears the engine's layers, then blocks until the thread exits;
	 * an interrupt simply repeats the join. The engine object stays until the next surfaceCreated
	 * replaces it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		final boolean retry = true;
		this.thread.setPaused(true);
		this.thread.setRunning(false);
		this.mapEngine.clearLayers();

		while (retry) {
			try {
				this.thread.join();
				break;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Turns pinch gestures into damped zoom steps around the first focus point.
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		
		// Focus point of the current pinch, 0 while unset
		int focusX = 0;
		int focusY = 0;
		
		/**
		 * The focus is locked on the first step of a pinch with at most two fingers, and becomes
		 * the fixed zoom center. Each raw factor is damped to a third: 1.3 becomes 1.1, so 3584
		 * goes to 3942.
		 */
		@Override
		public boolean onScale(final ScaleGestureDetector pScaleGestureDetector) {
			// Focus point unstable/bounces around during pinch, so lock based on first set.
			if(focusX == 0 && !multiTouch){ 
				focusX = (int) pScaleGestureDetector.getFocusX();
				focusY = (int) pScaleGestureDetector.getFocusY();
				
				WAMapView.this.mapEngine.setCenter(WAMapView.this.mapEngine.pixelToLatLng(focusX, focusY));
			}

			WAMapView.this.scaleFactor = (1 + (pScaleGestureDetector.getScaleFactor() - 1) / 3);
			WAMapView.this.applyPinchScale(WAMapView.this.scaleFactor);
			
			return true;
		}

		/**
		 * Refuses a pinch while a timed zoom holds the flag. Otherwise it takes the animating
		 * flag, so pans and new animations wait.
		 */
		@Override
		public boolean onScaleBegin(final ScaleGestureDetector pScaleGestureDetector) {
			if (WAMapView.this.animating) {
				return false;
			} else {
				WAMapView.this.animating = true;
			}

			WAMapView.this.mapEngine.setFixedCenter(true);
			return true;
		}

		/**
		 * Resetting focusX to 0 lets the next pinch lock a new focus.
		 */
		@Override
		public void onScaleEnd(final ScaleGestureDetector pScaleGestureDetector) {
			WAMapView.this.scaleFactor = 0;
			focusX = 0;
			focusY = 0;

			WAMapView.this.panX = 0;
			WAMapView.this.panY = 0;
			
			WAMapView.this.finishScaleGesture();
		}
	}
	
	/**
	 * An AsyncTask created for each press. In the background it polls every 200 ms until
	 * longPressDelayMs has passed, then sets longPressReady. onPostExecute runs on the UI thread:
	 * it re-enables engine events and, only if ready, calls onLongPress with the press position. A
	 * drag, a lift or a pinch sets stopRequested.
	 */
	private class LongPressTimer extends AsyncTask<Object, Object, Object> {
		/** Set true to interrupt and force a taptask */
		private volatile boolean stopRequested = false;
		int x;
		int y;

		public LongPressTimer(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void requestStop() {
			this.stopRequested = true;
		}

		@Override
		protected Object doInBackground(Object... params) {
			final long deadline = System.currentTimeMillis() + WAMapView.this.longPressDelayMs;

			while (!this.stopRequested) {
				// A pinch in progress requests a stop, and the loop exits at its next check.
				if (WAMapView.this.scaleDetector.isInProgress()) { // Do not trigger longpress on doubletap.
					this.stopRequested = true;
				}

				final long now = System.currentTimeMillis();
				// While longPressReady is already set, for example by another timer, this one
				// keeps sleeping until it is stopped instead of firing again.
				if (WAMapView.this.longPressReady || now <= deadline) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					continue;
				}

				WAMapView.this.longPressReady = true;
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			WAMapView.this.mapEngine.setEventsSuppressed(false);
			if (WAMapView.this.longPressReady) {
				WAMapView.this.onLongPress(x, y);
			}
		}
	}
}
