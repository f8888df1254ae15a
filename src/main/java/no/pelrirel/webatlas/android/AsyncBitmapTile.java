package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Asynchronously loaded map tile
 *
 */
abstract class AsyncBitmapTile extends BaseTile {
	private TileCache owner;
	private Future<Bitmap> loader = null;
	private Bitmap bitmap = null;
	private Paint paint;
	private boolean cached = false;
	private boolean stale = false;
	private int fadeAlpha = 0;
	
	AsyncBitmapTile(int col, int row, int zoom, TileCache owner) {
		super(col, row, zoom);
		this.owner = owner;
		this.paint = new Paint();
	}

	private synchronized void cancelLoad() {
		if (loader != null) {
			// Passing false does not interrupt a load that is already running; its result is just
			// dropped with the Future.
			loader.cancel(false);
			loader = null;
		}
	}

	@Override
	public boolean isLoaded(boolean request) {
		// This check runs before taking the lock. While stale, the old bitmap stays drawable until
		// the new load is done.
		if (bitmap == null || stale) {
			synchronized (this) {
				if (loader == null) {
					if (request) {
						owner.requestTile(this);
					}
				} else {
					if (loader.isDone()) {
						try {
							// The previous bitmap is recycled and dropped before being replaced by
							// the loaded one, so a failed load leaves no recycled bitmap to draw.
							if (bitmap != null) {
								bitmap.recycle();
								bitmap = null;
							}
							bitmap = loader.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						// The loader is cleared even after an exception, so the next
						// isLoaded(true) requests the tile again.
						loader = null;
						stale = false;
					}
				}
			}
		}
		
		return bitmap != null;
	}
	
	@Override
	public int getMemorySize(){
		if (bitmap != null) {
			// This is a byte count. MapEngine sums it against the maximum tile memory when pruning.
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else if (loader != null) {
			// While a load is pending, 512*512 is counted as the tile's memory estimate.
			return 512 * 512;
		}
		return 0;
	}

	@Override
	public void drawItem(Canvas canvas, Projection viewport, Rect dst) {
		if (isLoaded(true) && bitmap != null) {			
			// Fade-in: fadeAlpha steps 64, 128, 192, then 256. At 256, which is outside the 0-255
			// paint range, the tile draws opaque with no paint and stays opaque.
			if (MapSettings.getInstance().isOverlayEnabled() && fadeAlpha != 256) {				
				fadeAlpha = fadeAlpha + 64;
				if (fadeAlpha != 256) {
					paint.setAlpha(fadeAlpha);
				}
				if (fadeAlpha != 256) {
					canvas.drawBitmap(bitmap, null, dst, paint);
				} else {
					canvas.drawBitmap(bitmap, null, dst, null);
				}	
				return;
			}
			
			canvas.drawBitmap(bitmap, null, dst, null);
		}		
	}

	@Override
	public void invalidate() {
		cancelLoad();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void clearCachedPath() {
		synchronized (this) {
			super.clearCachedPath();
			cancelLoad();
			// Marking the tile stale keeps the current bitmap on screen while the replacement is
			// requested.
			stale = true;
			owner.requestTile(this);
		}
	}
	
	public boolean getCached() {
		return this.cached;
	}
	
	public synchronized void setLoader(Future<Bitmap> loader) {
		this.loader = loader;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
}
