/*
 * Holds a video's URL and its thumbnail URL, both read by parseJson, and builds a thumbnail bitmap
 * with a play-button overlay on demand. loadThumbnailWithOverlay downloads the thumbnail, stamps
 * the overlay drawable at its centre and caches the result, which getThumbnail then returns.
 * getThumbnail returns null until a load succeeds. The class is not Serializable; the product
 * holding it keeps it in a transient field.
 */
package app.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import app.util.AndroidUtils;
import app.util.AppLogger;

import no.prisarix.app1881.R;

import org.json.JSONObject;

/**
 * Stores a video of an item with its thumbnail
 */
public class Item1881Video
{
    private String thumbnailUrl = null;
    private String url = null;
    private Bitmap thumbnail = null;

    /**
     * Returns true when a thumbnail is held afterwards. A cached bitmap is kept and not downloaded
     * again, an empty URL clears it, and a failed download leaves null, so a later call tries
     * again.
     */
    public boolean loadThumbnailWithOverlay(Context context)
    {
        // Load thumbnail
        if (!TextUtils.isEmpty(thumbnailUrl) && thumbnail == null)
        {
            thumbnail = AndroidUtils.downloadImage(thumbnailUrl);
            if (thumbnail != null)
            {
                // Copy the image, to make it mutable
                thumbnail = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
                // Put play button on thumbnail image
                Canvas canvas = new Canvas(thumbnail);
                Bitmap button = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_overlay);
                // Centres the overlay: with a 320x180 thumbnail and a 64x64 button, left is 128
                // and top is 58. A button larger than the thumbnail gives negative offsets and is
                // clipped at the edges.
                int left = (thumbnail.getWidth() - button.getWidth()) / 2;
                int top = (thumbnail.getHeight() - button.getHeight()) / 2;
                canvas.drawBitmap(button, new Rect(0, 0, button.getWidth(), button.getHeight()),
                        new Rect(left, top, button.getWidth() + left, button.getHeight() + top), null);
            }
        }
        else if (TextUtils.isEmpty(thumbnailUrl))
        {
            thumbnail = null;
        }

        return thumbnail != null;
    }

    public Bitmap getThumbnail()
    {
        return thumbnail;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Read video information from server response
     * @param object Object to read from
     * @return True if Item was read succesfully
     */
    public boolean parseJson(JSONObject object)
    {
        try
        {
            thumbnailUrl = AndroidUtils.getJsonStringOrNull(object, "Thumbnail");
            url = AndroidUtils.getJsonStringOrNull(object, "Url");
            return true;
        }
        catch(Exception e)
        {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Video) ", e);
            return false;

        }
    }
}
