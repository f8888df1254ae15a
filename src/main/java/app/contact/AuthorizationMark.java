/*
 * Holds a caption and an image path read from a JSON object and downloads the image on demand
 * through BitmapLoader; hasImage and getBitmap reflect whatever loader loadImage left behind.
 */
package app.contact;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.BitmapLoader;

public class AuthorizationMark implements Serializable {
    private String caption = null;
    private String imagePath = null;
    private BitmapLoader image = null;

    /**
     * Downloads only when a path exists and no loader is held yet. Any other call drops the held
     * loader and returns false, so calling this twice clears a loaded image.
     */
    public boolean loadImage() {
        if (imagePath != null && image == null) {
            image = new BitmapLoader();
            return image.downloadImage(imagePath);
        } else {
            image = null;
            return false;
        }
    }

    public Bitmap getBitmap() {
        return image == null ? null : image.getBitmap();
    }

    public String getCaption() {
        return caption;
    }

    public boolean hasImage() {
        return image != null;
    }

    public boolean readFromJson(final JSONObject json) {
        boolean result = false;
        try {
            caption = AndroidUtils.getJsonStringOrNull(json, "Caption");
            imagePath = AndroidUtils.getJsonStringOrNull(json, "ImagePath");
            // False for captions that contain the marker text, and also when Caption is missing,
            // because contains on null throws into the catch below.
            result = !caption.contains("Kredittverdighet:");
        } catch (final Exception e) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881AuthorizationMark) ", e);
        }
        return result;
    }
}
