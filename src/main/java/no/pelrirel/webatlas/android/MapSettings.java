/*
 * Lazily created single holder of map display settings. It includes a tile memory budget sized
 * from the screen and the app's memory class when the map view's context is reachable.
 */
package no.pelrirel.webatlas.android;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Provides and stores general settings for the {@link WAMapView}.
 */
public final class MapSettings {

	private static MapSettings instance;
	private boolean cacheEnabled = true;
	private boolean offline = false;
	private int minZoom = 4;
	private int maxZoom = 19;
	private boolean overlayEnabled = false;
	private int maxTileMemory = 1024 * 1024 * 4;

	private MapSettings() {
		try {
			DisplayMetrics metrics = WAMapView.getInstance().getContext().getResources().getDisplayMetrics();

			// Tiles covering the screen, 4 bytes per pixel, times four
			int screenMem = (int) (Math.ceil(metrics.widthPixels / 256.0)
					* Math.ceil(metrics.heightPixels / 256.0)) * 256 * 256 * 4 * 4;

			// Takes the smaller of the screen estimate and three eighths of the memory class
			// figure. Example: 1080x1920 gives 5 by 8 tiles, 40 x 262144 x 4 = 41943040 bytes; a
			// memory class of 64 gives 25165824, so the budget is 25165824.
			maxTileMemory = Math.min(screenMem, (int) (((ActivityManager) WAMapView.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 512 * 1024 * 0.75));
		} catch (NullPointerException npe) {
			Log.w("WALib", "Could not get context from WAMapView instance, setting max tile memory size to minimum and dpi to default");
		}
	}

	public static MapSettings getInstance() {
		if (instance == null) {
			instance = new MapSettings();
		}

		return instance;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isOffline() {
		return offline;
	}

	public int getMaxTileMemory() {
		return maxTileMemory;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public boolean isOverlayEnabled() {
		return overlayEnabled;
	}

	public void setOverlayEnabled(boolean overlayEnabled) {
		this.overlayEnabled = overlayEnabled;
	}
}
