/*
 * Keeps a logo's web address and image path read from server JSON and downloads the image on
 * request. loadBitmap starts a download through a BitmapLoader, getBitmap reads the result through
 * it, and parseFromJson sets the two strings.
 */
package app.contact;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.BitmapLoader;

public class LogoInfo implements Serializable {

	private String webAddress = null;
	private String imagePath = null;
	private BitmapLoader bitmapLoader = null;

	/**
	 * A download starts only when a path exists and no loader is held. A call made while a loader
	 * is held discards it and returns false, so getBitmap then yields null until the next call
	 * downloads again.
	 */
	public boolean loadBitmap() {
		if(imagePath != null && bitmapLoader == null) {
			bitmapLoader = new BitmapLoader();
			return bitmapLoader.downloadImage(imagePath);
		} else {
			bitmapLoader = null;
			return false;
		}
	}

	public Bitmap getBitmap() {
		return bitmapLoader == null ? null : bitmapLoader.getBitmap();
	}
	
	public String getWebAddress() {
		return webAddress;
	}

	public boolean parseFromJson(JSONObject json) {
		try {
			webAddress = AndroidUtils.getJsonStringOrNull(json, "WebAddress");
			imagePath = AndroidUtils.getJsonStringOrNull(json, "ImagePath");
		} catch(Exception e) {
			AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Logo) ", e);
			return false;
		}
		return true;
	}

}
