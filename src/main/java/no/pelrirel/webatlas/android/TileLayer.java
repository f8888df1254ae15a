/*
 * Chooses, draws and caches the raster tiles of one map layer. On each refresh frame, draw walks a
 * grid of coarse tiles over the view and collectTiles descends into finer child tiles, queuing the
 * best loaded tiles plus coarser fallbacks for gaps. Tiles live in tileCache keyed by column, row
 * and level, and every tile used is stamped with the frame number so that periodic pruning can
 * invalidate and drop tiles not used since the last prune.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class TileLayer implements MapLayer {

    protected HashMap<TileKey, MapItem> tileCache = new HashMap<TileKey, MapItem>();
    private ArrayList<MapItem> pendingTiles = new ArrayList<MapItem>();

    private boolean loading = false;
    private boolean allLoaded = false;

    private boolean prefetchEnabled = true;


    /**
     * Returns the fraction, 0 to 1, of this key's area covered by queued tiles; zoom is in 256ths
     * of a level. Tiles are only created at or above the current level.
     */
    private float collectTiles(final ArrayList<MapItem> drawQueue, TileKey key, int zoom, Projection p) {

        final int tileWidth = 256;
        final int currentZoom = (zoom / tileWidth);
        MapItem tile = tileCache.get(key);

        if (key.zoom <= currentZoom) {
            // We should draw this if in the view.
            if (tile == null) {
                tile = createTile(key.tileX, key.tileY, key.zoom, MapEngine.getInstance().getTileCache());
                tileCache.put(key, tile);
            }

            tile.setFrameStamp(MapEngine.getInstance().getFrameCount());

            if (key.zoom == currentZoom && tile.isLoaded(true)) {
                drawQueue.add(tile);
                return 1f;
            }
        } else if (tile != null && tile.isLoaded(false)) {
            // At a finer level than the current one, an already cached and loaded tile covers its
            // area fully.
            drawQueue.add(tile);
            tile.setFrameStamp(MapEngine.getInstance().getFrameCount());
            return 1f;
        } else if (tile == null) {
            return 0f;
        }

        // Stops descending four levels finer than the current one, or at the maximum zoom.
        if (key.zoom >= Math.min(currentZoom + 4, MapSettings.getInstance().getMaxZoom())) {
            return 0f;
        }

        final int count = 4;
        float visibility = 0;
        TileKey[] childKeys = new TileKey[]{key.getChild(0), key.getChild(1), key.getChild(2), key.getChild(3)};

        for (int i = 0; i < count; i++) {

            if (childKeys[i].intersects(zoom, p)) {
                // Each child counts for a quarter of the parent's area.
                float v = collectTiles(drawQueue, childKeys[i], zoom, p) / count;
                visibility += v;
            }

        }

        // tile is never null here. Example: three children fully covered and one empty give 0.75,
        // so the parent is queued as a backdrop and reported as fully covering.
        if (visibility < 0.9 && tile.isLoaded(key.zoom < currentZoom && prefetchEnabled && !MapSettings.getInstance().isOffline())) {
            drawQueue.add(tile);
            tile.setFrameStamp(MapEngine.getInstance().getFrameCount());
            return 1f;
        }

        return visibility;
    }


    @Override
    public void draw(final Canvas canvas, final int zoom, Projection p) {

        // A refresh interval of zero would throw ArithmeticException in the modulo below.
        final int refreshRate = MapEngine.getInstance().getRefreshInterval();
        // The queue is rebuilt only every getRefreshInterval() frames; other frames repaint the
        // previous queue.
        if (MapEngine.getInstance().getFrameCount() % refreshRate == 0) {

            pendingTiles.clear();

            // Starts two levels coarser than the view, but not below the configured minimum.
            final int minZoom = Math.max(MapSettings.getInstance().getMinZoom(), (zoom / 256) - 2);
            final double multiply = Math.pow(2, ((double) zoom / 256) - minZoom);

            final int width = 256;
            // Example: view zoom 1280 (level 5) with a configured minimum of 3 or less gives
            // minZoom 3, multiply 4 and 1024-pixel tiles, so a view from left 2048 to right 4096
            // visits columns 2 and 3.
            final double scaledWidth = width * multiply;

            for (int i = (int) Math.floor(p.left / scaledWidth), iEnd = (int) Math.ceil(p.right / scaledWidth); i < iEnd; i++) {
                for (int j = (int) Math.floor(p.top / scaledWidth), jEnd = (int) Math.ceil(p.bottom / scaledWidth); j < jEnd; j++) {
                    TileKey tileKey = new TileKey(i, j, minZoom);
                    collectTiles(pendingTiles, tileKey, zoom, p);
                }
            }
        }

        // Walks the queue backwards so a parent fallback, queued after its children, is painted
        // first and the finer tiles cover it.
        for (int i = pendingTiles.size(); --i >= 0; ) {
            MapItem tile = pendingTiles.get(i);
            Rect tileBounds = tile.getBoundsAt(zoom, p);
            tile.drawItem(canvas, p, tileBounds);
        }

        if (MapEngine.getInstance().getFrameCount() % MapEngine.getInstance().getPruneInterval() == 1) {
            Iterator<Map.Entry<TileKey, MapItem>> it = tileCache.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<TileKey, MapItem> pairs = it.next();
                MapItem c = pairs.getValue();
                // Tiles not stamped since the last prune frame are invalidated and removed through
                // the iterator, which avoids a ConcurrentModificationException.
                if (c.getFrameStamp() < MapEngine.getInstance().getLastPruneFrame()) {
                    c.invalidate();
                    it.remove();
                }
            }
        }
    }

    @Override
    public void clear() {
        for (MapItem c : tileCache.values()) {
            c.invalidate();
        }
        tileCache.clear();
    }

    @Override
    public void collectItems(ArrayList<MapItem> items) {
        items.addAll(tileCache.values());
    }

    public abstract MapItem createTile(int x, int y, int zoom, TileCache tileCache);

    public boolean isAllLoaded() {
        return allLoaded;
    }

    private static final class TileKey {

        private final int tileX, tileY, zoom;

        public TileKey(int tileX, int tileY, int zoom) {
            this.tileX = tileX;
            this.tileY = tileY;
            this.zoom = zoom;
        }

        public TileKey getChild(int quadrant) {
            // Doubles the coordinates for the next level; bit 0 adds one column and bit 1 one row,
            // so (3,5) with quadrant 3 gives (7,11).
            int x = tileX * 2;
            int y = tileY * 2;
            if ((quadrant & 1) != 0) {
                x++;
            }
            if ((quadrant & 2) != 0) {
                y++;
            }
            return new TileKey(x, y, zoom + 1);
        }

        public boolean intersects(int pZoom, Projection p) {
            // Scales the view bounds into this key's level, where a tile spans 256 pixels; edges
            // that only touch still count as intersecting.
            double multiply = Math.pow(2, ((double) pZoom / 256) - this.zoom);
            final int width = 256;
            if (tileX * width + width < p.left / multiply || tileY * width + width < p.top / multiply) {
                return false;
            } else if (tileX * width > p.right / multiply || tileY * width > p.bottom / multiply) {
                return false;
            }
            return true;
        }

        /**
         * Value-based equality lets freshly built keys find tiles already in the cache.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            TileKey other = (TileKey) obj;
            if (tileX != other.tileX) {
                return false;
            }
            if (tileY != other.tileY) {
                return false;
            }
            if (zoom != other.zoom) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + tileX;
            result = prime * result + tileY;
            result = prime * result + zoom;
            return result;
        }
    }
}
