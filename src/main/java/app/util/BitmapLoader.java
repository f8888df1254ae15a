package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * 
 * Provides an image to Serializable holders. The bitmap itself is not serialized: a copy read
 * back holds no image.
 *
 */
public class BitmapLoader implements Serializable {

	private transient Bitmap bitmap = null;

	/**
	 * Download an image from a URL.
	 * 
	 * @param imageUrl the address of the image
	 * @return <code>true</code> if the image loading was successful, otherwise <code>false</code>
	 */
	public boolean downloadImage(String imageUrl) {
		try {
			URL url = new URL(imageUrl);
			// Undecodable data makes decodeStream return null, which yields false. Any exception
			// clears the previously held bitmap.
			InputStream stream = url.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
			return bitmap != null;
		} catch (Exception ex) {
			AppLogger.logWarningException("BitmapSerializable.DownloadImage", ex);
			bitmap = null;
		}
		return false;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

}
