/*
 * Loads tile bitmaps asynchronously. Each request first tries a disk cache under the app cache
 * directory, falls back to an HTTP download, and writes downloaded images back to disk. Three
 * fixed pools split the work: two threads read from disk, four download and one writes. The load
 * and download steps each install their Future as the tile's loader, so the tile follows whichever
 * stage is current.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

class TileCache {

	/**
	 * Resolved once at class load, so WAMapView.getInstance() must already have a context when
	 * TileCache is first touched.
	 */
	private static File cacheDir = new File(WAMapView.getInstance().getContext().getCacheDir(), "tilecache");
	private ExecutorService downloadPool;
	private ExecutorService loadPool;
	private ExecutorService writePool;

	{
		downloadPool = Executors.newFixedThreadPool(4);
		loadPool = Executors.newFixedThreadPool(2);
		writePool = Executors.newFixedThreadPool(1);
		// A process-wide system property, set again by every instance, that limits kept-alive HTTP
		// connections per destination.
		System.setProperty("http.maxConnections", "1");
	}

	private Bitmap loadCachedBitmap(AsyncBitmapTile tile) {
		BitmapFactory.Options opt =  new BitmapFactory.Options();
		// Cached tiles decode with alpha (ARGB_8888) and others in the smaller RGB_565; saveTile
		// uses the same flag to pick PNG or JPEG.
		opt.inPreferredConfig =
				tile.getCached() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inSampleSize = 1;

		File file = tileFile(tile);
		// A missing file returns null, which LoadTileTask reads as a cache miss.
		if (file.exists())
			return BitmapFactory.decodeFile(file.getPath(), opt);

		return null;
	}

	private static File cacheFile(String name) {
		return new File(cacheDir, name);
	}

	private static File tileFile(MapItem item) {
		// The item's cache path is the file name, so it must be a valid relative path.
		return cacheFile(item.getCachePath());
	}

	private boolean saveTile(AsyncBitmapTile tile, String fileKey, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Lossless PNG at 100 for cached tiles keeps transparency; other tiles go to JPEG at
		// quality 95.
		bitmap.compress(
				tile.getCached() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				tile.getCached() ? 100 : 95,
				bytes);

		File file = cacheFile(fileKey);
		File parentDir = file.getParentFile();
		try {
			// Creates missing parent directories, since cache paths may contain subfolders; any
			// I/O failure is logged and reported as false.
			if (!(parentDir.isDirectory() || parentDir.mkdirs()))
				throw new IOException("Creating the directory failed.");
			if (!(file.exists() || file.createNewFile()))
				throw new IOException("Creating the file failed.");

			FileOutputStream fo = new FileOutputStream(file);
			try {
				fo.write(bytes.toByteArray());
			} catch (IOException e) {
				throw e;
			} finally {
				fo.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("WALib", "Error when writing tile image contents to file");
			e.printStackTrace();
			return false;
		}
	}

	public void requestTile(MapItem item) {
		if (item instanceof AsyncBitmapTile) {
			AsyncBitmapTile tile = (AsyncBitmapTile) item;
			// This future becomes the tile's loader before the load can run, so that on a cache
			// miss the download task replaces it.
			FutureTask<Bitmap> load = new FutureTask<Bitmap>(new LoadTileTask(tile));
			tile.setLoader(load);
			loadPool.execute(load);
		}
	}

	private class LoadTileTask implements Callable<Bitmap> {

		private AsyncBitmapTile tile;

		LoadTileTask(AsyncBitmapTile tile) {
			this.tile = tile;
		}

		@Override
		public Bitmap call() {
			Bitmap b = null;

			TileSource source = null;
			if (tile instanceof MbtilesTile) {
				source = ((MbtilesTile) tile).getSource();
			}

			if (source != null && source.getType() != null && source.getType().equals("mbtiles")) {
				// MBTiles rows count from the bottom
				int y = (1 << tile.getZoom()) - tile.getTileY() - 1;
				b = source.getTileProvider().getTile(tile.getTileX(), y, tile.getZoom());
			} else {
				b = loadCachedBitmap(tile);

				// On a miss the download Future replaces the load Future as the tile's loader, and
				// this call returns null.
				if (b == null) {
					tile.setLoader(downloadPool.submit(new DownloadTileTask(
							tile, tile.getUrl(), tile.getCachePath())));
				}
			}

			return b;
		}
	}

	private class DownloadTileTask implements Callable<Bitmap> {

		private AsyncBitmapTile tile;
		private String url, fileKey;

		DownloadTileTask(AsyncBitmapTile tile, String url, String fileKey) {
			this.tile = tile;
			this.url = url;
			this.fileKey = fileKey;
		}

		@Override
		public Bitmap call() {

			HttpURLConnection urlConnection = null;

			try {
				URL url = new URL(this.url);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				Bitmap bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
				urlConnection.getInputStream().close();
				urlConnection.disconnect();
				if (bitmap != null) {
					// Saving runs on the single write thread, so the bitmap is returned without
					// waiting for the disk.
					writePool.submit(new SaveTileTask(tile, bitmap, fileKey));
				}
				return bitmap;
			} catch (SocketException se) {
				Log.d("WALib", "Exception in ImageFetchTask: " + se.getMessage());
			} catch (IOException e) {
				// A failed download leaves the tile without an image
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			// Reached only after a caught exception.
			return null;
		}
	}

	private class SaveTileTask implements Runnable {

		AsyncBitmapTile tile;
		Bitmap bitmap;
		private String fileKey;

		SaveTileTask(AsyncBitmapTile tile, Bitmap bitmap, String fileKey) {
			this.tile = tile;
			this.bitmap = bitmap;
			this.fileKey = fileKey;
		}

		@Override
		public void run() {
			try {
				saveTile(tile, fileKey, bitmap);
			} catch (Exception e) {
			}
		}
	}
}
