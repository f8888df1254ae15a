package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Engine used in conjunction with MapView. 
 * Used for changing dynamic map view paramters like zoom level and overlay markers.
 */
final class MapEngine {
	private Bitmap buffer;
	private int width;
	private int height;
	private int zoom;
	private double centerX;
	private double centerY;
	private boolean viewportChanged = true;
	private boolean moving = false;
	private ArrayList<MapLayer> layers;
	private ArrayList<OverlayCollection> overlays;
	private ArrayList<MarkerCluster> widgets;
	private TileCache tileCache;
	private final Paint backgroundPaint;
	private GeoPoint center;
	private Projection viewport;
	private Projection previousViewport;
	private double pendingDx = 0;
	private double pendingDy = 0;
	private int centerPixelX;
	private int centerPixelY;
	private static MapEngine instance;
	private float touchX;
	private float touchY;
	private List<MapEventListener> listeners;
	private boolean fixedCenter = false;
	private boolean eventsSuppressed = false;
	private LocationMarker locationMarker;
	private Paint crosshairPaint;
	private Callout navigator;
	private boolean navigating = false;
	private int pinOffset;
	private int pinRadius;
	private int cornerSize;
	private int sampleSize;
	private int bitmapSize;
	private boolean crosshairVisible = false;
	private int lastPruneFrame;
	private int frameCount;	

	/**
	 * Constructor
	 * 
	 * @param center the GeoPoint which will be at the center of the mapview
	 * @param width view width in pixels
	 * @param height view height in pixels
	 */
	public MapEngine(GeoPoint center, int width, int height){
		this.height = height;
		this.width = width;
		// The engine starts with the focus pixel at the middle of the view.
		centerX = centerPixelX = width/2;
		centerY = centerPixelY = height/2;

		// The RGB_565 buffer is only the source image for the crosshair magnifier.
		recreateBuffer();

		// Zoom is kept in 1/256 steps of a zoom level; 1792 is zoom level 7
		this.zoom = 1792;
		this.layers = new ArrayList<MapLayer>();
		this.overlays = new ArrayList<OverlayCollection>();
		this.widgets = new ArrayList<MarkerCluster>();
		this.tileCache = new TileCache();
		this.center = center;
		this.updateViewport(center, centerX, centerY);

		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(Color.WHITE);
		this.listeners = new ArrayList<MapEventListener>();
		
		WAMapView mapView = WAMapView.getInstance();
		float density = mapView.getContext().getResources().getDisplayMetrics().density;
		// Density is rounded to whole pixels: 1.5 becomes 2 and 0.75 becomes 1.
		int dp = (int)(density + 0.5f);
		this.pinOffset = 35*dp;
		this.pinRadius = 5*dp;
		this.cornerSize = 20*dp;
		// The magnifier crops a sampleSize square and doubles it. For example, dp 2 gives a corner
		// of 40, a sample of 80 and a bitmap of 160.
		this.sampleSize = this.cornerSize * 2;
		this.bitmapSize = this.sampleSize * 2;

		this.crosshairPaint = new Paint();
		this.crosshairPaint.setStyle(Paint.Style.STROKE);
		this.crosshairPaint.setStrokeWidth(dp);
		
		this.frameCount = 0;
		this.lastPruneFrame = 0;

		// The most recently constructed engine becomes the one getInstance returns.
		instance = this;
	}

	/**
	 * Listeners run on the calling thread. The list is not guarded by the lock.
	 */
	private void dispatchEvent(MapState event) {
		for (MapEventListener listener : this.listeners) {
			listener.onMapEvent(event);
		}
	}

	private void recreateBuffer() {
		// A zero-sized view keeps the previous buffer.
		if (height > 0 && width > 0){
			synchronized (this) {
				buffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
		}
	}

	private void updateViewport(GeoPoint newCenter, double centerX, double centerY){
		synchronized (this) {
			// Scale between pixels at zoom level 21 (21 * 256 = 5376) and the current zoom
			double resolutionGap = (5376 - this.zoom) / 256.0;
			// Example: zoom 1792 gives a gap of (5376 - 1792) / 256 = 14, so scale = 16384, and
			// dividing level-21 pixels by it yields level-7 pixels.
			double scale = Math.pow(2, resolutionGap);

			Point2D centerTile = MercatorProjection.latLonToPixel(newCenter.getLatitude(), newCenter.getLongitude(), 21, 256);
			Point2D centerImage = new Point2D(centerTile.getX() / scale, centerTile.getY() / scale);

			// The origin is placed so that newCenter lands at view pixel (centerX, centerY).
			double xMin = centerImage.getX() - centerX;
			double yMin = centerImage.getY() - centerY;
			double xMax = xMin + this.width;
			double yMax = yMin + this.height;

			// Every caller, pixelToLatLng included, overwrites previousViewport, so it holds the
			// last computed viewport, not the last frame's.
			this.previousViewport = this.viewport;
			// Pixel y grows downward, so yMin goes in the slot read back as viewport.top by
			// toViewPixel and pixelToLatLng.
			this.viewport = new Projection(xMin, yMax, xMax, yMin);
		}
	}

	/**
	 * Both viewports must be non-null; applyPan checks this before calling.
	 */
	private void checkViewportChange() {
		// Compare to previous viewport and fire events on change
		boolean changed = true;
		synchronized (this) {
			if (this.previousViewport.left == this.viewport.left && 
					this.previousViewport.bottom == this.viewport.bottom &&
					this.previousViewport.top == this.viewport.top &&
					this.previousViewport.right == this.viewport.right) {
				changed = false;
			}

			this.viewportChanged = changed;
		}

		// Keeps frames coming while moving, so the settle check below gets to run.
		if (changed) {
			this.lastChangeTime = System.currentTimeMillis();
			this.viewportChanged = true;
			this.moving = true;
			WAMapView.getInstance().requestRender();
		}

		// The bounding-box event fires once, after a frame with no change that comes more than 200
		// ms after the last change.
		if (this.moving && !this.viewportChanged && System.currentTimeMillis() -this.lastChangeTime > 200) {
			if (!this.eventsSuppressed) {
				dispatchEvent(new MapState(MapAction.MAP_BOUNDINGBOX_CHANGED));
			}
			this.moving = false;

		}
	}
	private void applyPan(boolean check) {
		synchronized (this) {
			GeoPoint newCenter;
			if (this.pendingDx != 0 || this.pendingDy != 0) {		
				// The accumulated drag is converted relative to the current centre and then
				// cleared.
				newCenter = pixelToLatLng(this.centerX + this.pendingDx, this.centerY + this.pendingDy);

				this.center = newCenter;
				this.pendingDx = 0;
				this.pendingDy = 0;
				this.updateViewport(newCenter, this.centerX, this.centerY);
			} else if (check) {
				this.updateViewport(this.center, centerX, centerY);
			}
			if (this.viewport != null && this.previousViewport != null) {
				this.checkViewportChange();
			}

			if (centerPixelX != width/2 || centerPixelY != height/2) {
				int sx = width/2;
				int sy = height/2;
				int cx = centerPixelX;
				int cy = centerPixelY;

				// The focus pixel approaches the view middle by a tenth of the gap per frame. For
				// example, cx 300 and sx 200 gives dx 10, so the next value is 290. Integer
				// division stops the movement once the gap is under 10 px.
				int dx = -(sx - cx) / 10;
				int dy = -(sy - cy) / 10;

				this.centerPixelX = this.centerPixelX - dx;
				this.centerPixelY = this.centerPixelY - dy;
				
				newCenter = pixelToLatLng(centerX + dx, centerY + dy);

				this.updateViewport(newCenter, centerX + dx, centerY + dy);
				this.center = newCenter;
			}
		}
	}

	private void drawCrosshair(Canvas canvas) {
		// Touches near an edge are skipped so that the crop stays inside the buffer; createBitmap
		// throws on an out-of-range region.
		if (this.touchX < this.cornerSize || this.touchY < this.cornerSize || this.touchX > this.width - this.sampleSize || this.touchY > this.height - this.sampleSize) return;
		// The crop is read from the buffer as drawn in setCrosshairVisible(true); draw() never
		// writes to it.
		Bitmap bmp = Bitmap.createBitmap(this.buffer, (int)this.touchX - this.cornerSize, (int)this.touchY - this.cornerSize, this.sampleSize, this.sampleSize);
		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, this.bitmapSize, this.bitmapSize, false);
		// The doubled image is centred horizontally on the finger and sits pinOffset above it.
		canvas.drawBitmap(bmp2, this.touchX - sampleSize, this.touchY - (this.bitmapSize+ this.pinOffset), null);
		float cx = this.touchX;
		// This is the centre of the magnified image, which marks the touched pixel.
		float cy = this.touchY - (this.sampleSize + this.pinOffset); 
		canvas.drawCircle(cx, cy, this.pinRadius, this.crosshairPaint);
		canvas.drawRect(this.touchX - this.sampleSize, this.touchY - (this.bitmapSize+ this.pinOffset), this.touchX + this.sampleSize, this.touchY - this.pinOffset, this.crosshairPaint);
	}

	public static MapEngine getInstance(){
		return instance;
	}

	/**
	 * Convert a GeoPoint to pixel coordinate at given zoom
	 * @param g the Geopoint to convert
	 * @param zoom the zoom level to translate to
	 * @return Point2D of given geopoint and zoom level
	 */
	public Point2D toPixelAtZoom(GeoPoint g, int zoom) {
		// Here zoom is a whole level, not 1/256 steps, so it is multiplied by 256.
		double resolutionGap = (5376 - zoom * 256) / 256.0;
		double scale = Math.pow(2, resolutionGap);

		Point2D point = MercatorProjection.latLonToPixel(g.getLatitude(), g.getLongitude(), 21, 256);

		Point2D center;
		synchronized (this) {
			// The view is centred on this.center at the given level, ignoring any centerX/centerY
			// offset.
			center = MercatorProjection.latLonPointToPixel(this.center, zoom, 256);
		}
		int originX = (int)center.getX() - width / 2;
		int originY = (int)center.getY() - height / 2;

		return new Point2D(point.getX() / scale - originX, point.getY() / scale - originY);

	}

	/**
	 * Convert a GeoPoint to pixel coordinate at current zoom level
	 * @param g the geopoint to convert
	 * @return Point2D of a given geopoint
	 */
	public Point2D toPixel(GeoPoint g){
		synchronized (this) {
			double resolutionGap = (5376 - this.zoom) / 256.0;
			double scale = Math.pow(2, resolutionGap);

			Point2D point = MercatorProjection.latLonToPixel(g.getLatitude(), g.getLongitude(), 21, 256);

			// The result is in absolute world pixels at the current zoom, not relative to the
			// view.
			return new Point2D(point.getX() / scale, point.getY() / scale);
		}
	}

	/**
	 * Gets the current viewport bbox for this mapengine
	 * @return BoundingBox of the current viewport
	 */
	public BoundingBox getBoundingBox() {
		// Each pixelToLatLng call recomputes the viewport.
		double minLon = pixelToLatLng(0, height).getLongitude();
		double maxLon = pixelToLatLng(width, height).getLongitude();
		double minLat = pixelToLatLng(width, height).getLatitude();
		double maxLat = pixelToLatLng(width, 0).getLatitude();

		CoordinateSystem EPSG4326 = CoordinateSystem.EPSG4326;
		GeoPoint northeast = new GeoPoint(maxLon, maxLat, EPSG4326);
		GeoPoint southwest = new GeoPoint(minLon, minLat, EPSG4326);

		return new BoundingBox(northeast, southwest);
	}

	public void panBy(int dx, int dy){
		synchronized (this) {
			// The drag accumulates until the next draw applies it through applyPan.
			this.pendingDx += dx;
			this.pendingDy += dy;
		}
	}

	public void addListener(MapEventListener listener){
		this.listeners.add(listener);		
	}

	/**
	 * Removes a widget from the MapEngine if it exists
	 * @param layer the widget to remove
	 */
	public void removeWidget(MarkerCluster layer){
		synchronized (this) {
			this.widgets.remove(layer);
		}		
	}

	/**
	 * Removes an overlay collection from the MapEngine if it exists
	 * @param layer the overlay collection to remove
	 */
	public void removeOverlay(OverlayCollection layer){
		synchronized (this) {
			this.overlays.remove(layer);
		}		
	}

	/**
	 * Set a navigation callout. There can only be one
	 * @param callout
	 */
	public void setNavigator(Callout callout) {
		synchronized (this) {
			this.navigator = callout;
		}		
	}

	/**
	 * Set height
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
		synchronized (this) {
			this.centerY = height / 2;
			this.centerPixelY = height/2;
		}

		this.recreateBuffer();
	}

	/**
	 * Set width
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
		synchronized (this) {
			this.centerX = width / 2;
			this.centerPixelX = width/2;
		}
		this.recreateBuffer();
	}

	/**
	 * Suppress/unsuppress events
	 * @param suppress
	 */
	public void setEventsSuppressed(boolean suppress) {
		synchronized (this) {
			this.eventsSuppressed = suppress;
		}
	}

	/**
	 * Sets the X and Y coordinates of last touch event
	 * @param x
	 * @param y
	 */
	public void setTouchPosition(float x, float y) {
		synchronized (this) {
			this.touchX = x;
			this.touchY = y;
		}
	}

	/**
	 * Set navigating
	 * @param navigating
	 */
	public void setNavigating(boolean navigating) {
		synchronized (this) {
			this.navigating = navigating;
			// A navigator must already be set; unlike navigateTo, there is no null check here.
			if(!navigating)
				this.navigator.setEnabled(false);
			else
				this.navigator.setEnabled(true);
		}
	}

	/**
	 * Sets the current zoom to given zoomlevel. Must be within the zoomlevel of this map source.
	 * @param zoom the zoom to set
	 */
	public void setZoom(int zoom){
		synchronized (this) {
			// There is no lower bound. For example, a max level of 17 accepts values up to 4361.
			if((zoom-10 < MapSettings.getInstance().getMaxZoom()*256))
				this.zoom = zoom;
		}
	}

	/**
	 * Sets the center to given geo point
	 * @param g the geo point to process
	 */
	public void setCenter(GeoPoint g){
		synchronized (this) {
			this.center = g;
			// Keeps g at its current screen position, so the map does not jump.
			Point2D point = this.toPixel(g);
			this.centerX = point.getX() - this.viewport.left;
			this.centerY = point.getY() - this.viewport.top;
		}		
	}

	/**
	 * Set positionmarker
	 * @param marker
	 */
	public void setLocationMarker(LocationMarker marker) {
		synchronized (this) {
			this.locationMarker  = marker;	
		}		
	}

	/**
	 * Disable center panning
	 * @param fixedCenter true or false
	 */
	public void setFixedCenter(boolean fixedCenter) {
		synchronized (this) {
			this.fixedCenter = fixedCenter;
		}
	}

	public void snapToZoomLevel() {
		synchronized (this) {
			// Rounds to the nearest level. For example, 1900 becomes 1792 and 1920 becomes 2048.
			int rem = this.zoom%256;
			if (rem < 128) {
				this.zoom = this.zoom - rem;
			} else {
				this.zoom = this.zoom + 256 - rem;
			}
		}
	}

	/**
	 * If set to visible, a magnified view of the area around the last touch position is drawn
	 * @param visible
	 */
	public void setCrosshairVisible(boolean visible) {
		synchronized (this) {
			this.crosshairVisible = visible;
			if (visible){
				// Renders the layers once into the buffer, as the magnifier source.
				Canvas canvas = new Canvas(this.buffer);
				for (MapLayer layer : this.layers) {
					layer.draw(canvas, zoom, viewport);
				}
			}	
		}
	}

	/**
	 * Adds given widget to the mapengine. Note this does not check if widget exists in mapengine
	 * @param widget the widget to add
	 */
	public void addWidget(MarkerCluster widget){
		synchronized (this) {
			this.widgets.add(widget);
		}		
	}

	/**
	 * Adds given overlay collection to the mapengine. Note this does not check if it exists in mapengine
	 * @param overlay the overlay collection to add
	 */
	public void addOverlay(OverlayCollection overlay){
		synchronized (this) {
			this.overlays.add(overlay);
		}		
	}

	/**
	 * Adds given layer to the mapengine. Note this does not check if layer exists in mapengine 
	 * @param layer the layer to add
	 */
	public void addLayer(MapLayer layer){
		synchronized (this) {
			this.layers.add(layer);
		}
	}

	/**
	 * Set offset for center position by editing center pixel 
	 * @param pixelX
	 * @param pixelY
	 */
	public void setPixelOffset(int pixelX, int pixelY) {
		synchronized (this) {
			this.centerPixelX = pixelX;
			this.centerPixelY = pixelY;
		}		
	}

	/**
	 * Move to given GeoPoint
	 * @param point GeoPoint to move to
	 */
	public void moveTo(GeoPoint point) {
		synchronized (this) {
			if(MapSettings.getInstance().isCacheEnabled()){
				// With the cache on, the target's screen pixel becomes the focus, and applyPan
				// then glides toward it. Otherwise the map jumps.
				this.updateViewport(this.center, this.centerX, this.centerY);
				Point2D g = this.toViewPixel(point);
				this.centerPixelX = (int)g.getX();
				this.centerPixelY = (int)g.getY();
			} else {
				this.center = point;
			}
		}
	}

	/**
	 * Clears all layers in this map engine from sublayers
	 */
	public void clearLayers(){
		synchronized (this) {
			for (MapLayer layer : this.layers) {
				layer.clear();
			}
			this.layers.clear();
		}
	}

	/**
	 * Stop navigation
	 */
	public void stopNavigation() {
		synchronized (this) {
			if (this.navigator != null) {
				this.navigating = false;
			}
		}
	}

	/**
	 * Navigate to given marker
	 * @param marker
	 */
	public void navigateTo(MapMarker marker) {
		synchronized (this) {
			if (this.navigator != null) {
				this.navigating = true;
				this.navigator.setText(marker.getTitle());
				this.navigator.setPosition(marker.getPosition());
				this.navigator.setMarker(marker);
				this.navigator.setEnabled(true);
			}
		}
	}

	/**
	 * Draw all sublayers of this mapengine
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		synchronized (this) {
			synchronized (this) {
				// Refreshed first, so that every layer and overlay this frame shares one viewport.
				this.updateViewport(this.center, this.centerX, centerY);

				//Fill background
				canvas.drawRect(0, 0, this.width, this.height, this.backgroundPaint);

				ArrayList<MapItem> items = null;
				this.frameCount++;
				// Items are collected for pruning only on every 17th frame.
				if(this.frameCount % getPruneInterval() == 0){
					items = new ArrayList<MapItem>();
				}

				for (MapLayer layer : this.layers) {
					layer.draw(canvas, zoom, viewport);
					if(items != null)
						layer.collectItems(items);
				}

				if(items != null){
					// Sorted newest first by frame stamp, which is compared against frame numbers
					// below.
					Collections.sort(items, new Comparator<MapItem>() {
						@Override
						public int compare(MapItem lhs, MapItem rhs) {
							return rhs.getFrameStamp() - lhs.getFrameStamp();
						}
					});
					int totalMemory = 0;
					Iterator<MapItem> it = items.iterator();
					while(it.hasNext()){
						MapItem next = it.next();
						totalMemory += next.getMemorySize();
						// Memory is summed from the newest item. The first item older than 17
						// frames past the limit is dropped, along with every older one after it.
						if(next.getFrameStamp() < this.frameCount - getPruneInterval() && totalMemory > MapSettings.getInstance().getMaxTileMemory()){
							next.invalidate();
							this.lastPruneFrame = next.getFrameStamp(); 
							break;
						}
					}
					while(it.hasNext()){
						MapItem next = it.next();
						next.invalidate();
					}
				}

				// Draw order: layers, overlays, crosshair, location marker, widgets, then the
				// navigator on top.
				for (OverlayCollection overlay: this.overlays) {
					overlay.drawAll(canvas);
				}

				if (this.crosshairVisible) {
					this.drawCrosshair(canvas);
				}

				if (this.locationMarker != null) {
					this.locationMarker.draw(canvas);
				}

				for (MarkerCluster widget: this.widgets) {
					widget.draw(canvas);
				}		

				if (navigator != null && navigating) {
					this.navigator.draw(canvas); 
				}

				if (!this.fixedCenter) {
					// Panning after drawing means the move shows on the next frame.
					this.applyPan(false);
				}	
			}
		}
	}

	/**
	 * Reset current center
	 * @param g new center geopoint
	 */
	public void resetCenter(GeoPoint g){
		synchronized (this){
			this.center = g;
			this.centerX = this.width / 2;
			this.centerY = this.height / 2;
			// Passing true recomputes the viewport even when no drag is pending.
			this.applyPan(true);
		} 
	}

	/**
	 * Gets the current Navigator object
	 * @return a Callout
	 */
	public Callout getNavigator(){
		return this.navigator;
	}

	/**
	 * Gets the current zoomlevel for this mapengine
	 * @return the current zoomlevel
	 */
	public int getZoomLevel() {
		synchronized (this) {
			// Integer division floors the value, so 1919 gives 7.
			return this.zoom / 256;
		}
	}

	/**
	 * Returns the TileCache assoceated with this MapEngin
	 * @return TileCache 
	 */
	public TileCache getTileCache() {
		return this.tileCache;
	}

	/**
	 * Returns the current center of this MapEngine viewport
	 * @return a GeoPoint with the current center
	 */
	public GeoPoint getCenter() {
		synchronized (this) {
			int x = width/2;
			int y = height/2;

			// This can differ from this.center whenever centerX or centerY is offset from the view
			// middle.
			return this.pixelToLatLng(x, y);
		}
	}
	

	public int getPruneInterval() {
		// Frames between tile prunes, in draw here and in TileLayer.
		return 17;
	}
	
	public int getRefreshInterval() {
		return 5;
	}
	
	/**
	 * [DEBUG] Get the frame number of the last eviction of tiles.
	 */
	public int getLastPruneFrame() {
		return this.lastPruneFrame;
	}
	
	/**
	 * [DEBUG] Get the number of frames rendered.
	 */
	public int getFrameCount() { 
		return this.frameCount;
	}

	private long lastChangeTime = 0;

	/**
	 * Convert a pixel coordinate on the image to geopoint
	 * @param x pixel x coordinate
	 * @param y pixel y coordinate
	 * @return geopoint
	 */
	public GeoPoint pixelToLatLng(double x, double y){    
		synchronized (this) {
			double resolutionGap = (5376 - this.zoom) / 256.0;
			double scale = Math.pow(2, resolutionGap);

			// Side effect: the viewport and previousViewport are replaced.
			this.updateViewport(this.center, this.centerX, this.centerY);

			// This reverses toViewPixel: add the viewport origin, then scale back to level-21
			// pixels.
			double xPixel = (x + viewport.left)*scale;
			double yPixel = (y + viewport.top)*scale;

			Point2D point = new Point2D(xPixel, yPixel);
			return MercatorProjection.pixelToLatLon(point, 21, 256);
		}
	}

	/**
	 * Gets the current zoom level of the mapengine vieport
	 * @return the current zoom level
	 */
	public int getZoom() {
		synchronized (this) {
			return this.zoom;
		}
	}

	/**
	 * Converts a geopoint to a pixel in relation to the current viewport
	 * @param g the geopoint to convert
	 * @return Point2D relative to the current viewport
	 */
	public Point2D toViewPixel(GeoPoint g) {
		synchronized (this) {
			double resolutionGap = (5376 - this.zoom) / 256.0;
			double scale = Math.pow(2, resolutionGap);

			Point2D point = MercatorProjection.latLonToPixel(g.getLatitude(), g.getLongitude(), 21, 256);

			// Relative to the view, where (0, 0) is its top-left corner.
			return new Point2D((point.getX() / scale - viewport.left), (point.getY() / scale - viewport.top));
		}
	}
}
