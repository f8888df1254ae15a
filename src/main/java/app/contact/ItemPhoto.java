package app.contact;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.DefaultNumber;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * A photo thumbnail of an item, read from the server
 */
public class ItemPhoto implements Serializable
{
    private String url = null;
    private String localPath = null;
    /**
     * Bitmap is not serializable, so after deserialization only url and localPath survive, and
     * hasImage() then depends on localPath alone.
     */
    private transient Bitmap thumbnail = null;
    private boolean loaded = false;

    /**
     * Extract a numeric parameter from a url
     * @param url URL to get the parameter from
     * @param paramName Name of parameter to get value of
     */
    private String extractParameter(String url, String paramName)
    {
        // Returns the parameter name followed by the digits right after it. For example, ",w_" in
        // "...,w_300,h_200/a.jpg" gives ",w_300". Only the first occurrence is used, and null
        // comes back when the name is absent or an exception is caught.
        try
        {
            int parameterPos = url.indexOf(paramName);

            if(parameterPos >= 0)
            {
                int length = url.length();
                int currentPos = parameterPos + paramName.length();

                // The name is copied into the result so that the caller can replace the whole
                // token, name and number together.
                StringBuilder buffer = new StringBuilder(url.substring(parameterPos, currentPos));
                char c = url.charAt(currentPos);

                while(c >= '0' && c <= '9' && currentPos < length)
                {
                    buffer.append(c);
                    ++currentPos;

                    c = (currentPos < length) ? url.charAt(currentPos) : ' ';
                }

                return buffer.toString();
            }
        }
        catch(Exception e)
        {
            AppLogger.logException("ExtractParameter ", e);
        }
        return null;
    }

    /**
     * Clears both image sources so that hasImage() is false and downloadThumbnail() will fetch
     * again.
     */
    public void reset()
    {
        localPath = null;
        loaded = false;
        if (thumbnail != null)
            thumbnail = null;
    }

    /**
     * Download thumbnail from url if url is available
     * @param width Desired width of thumbnail
     * @param fileName Filename to give thumbnails image when saving
     * @return true On success
     */
    public boolean downloadThumbnail(int width, String fileName)
    {
        // prevent extreme values
        if (width > 2048)
            width = 2048;

        boolean result = false;
        // No download happens while an image is already held, in memory or on disk.
        if (url != null && !hasImage())
        {
            try
            {
                // Change the url to the desired size
                String widthParameter = extractParameter(url, ",w_");
                String heightParameter = extractParameter(url, ",h_");
                String extension = ".jpg";
                // The extension is taken from the last dot in the file part of the url, before any
                // query, for example ".png". When that part has no dot, ".jpg" is used.
                String filePart = url.split("[?#]", 2)[0];
                int dotPos = filePart.lastIndexOf('.');
                if (dotPos > 0 && dotPos > filePart.lastIndexOf('/'))
                    extension = filePart.substring(dotPos);

                if(!TextUtils.isEmpty(widthParameter) && widthParameter != null)
                    url = url.replace(widthParameter, ",w_" + Integer.toString(width));
                if(!TextUtils.isEmpty(heightParameter))
                    url = url.replace(heightParameter, "");
                if (fileName != null)
                {
                    // Download to file
                    AppLogger.logInfo("Laster ned " + url + " til fil.");
                    // The file lands in DefaultNumber.tempDirectory as fileName plus extension, for
                    // example "abc" + ".png".
                    String pathName = DefaultNumber.tempDirectory + "/" + fileName + extension;
                    File f = new File(pathName);
                    // delete possible old remnants
                    if (f.exists())
                        f.delete();

                    result = AndroidUtils.downloadFile(url, f);
                    // localPath is set only after a successful download, so a failed file download
                    // leaves hasImage() false.
                    if (result)
                    {
                        localPath = pathName;
                        AppLogger.logInfo("Bilde lagret som " + localPath + ".");
                    }
                    // In file mode the bitmap is never decoded; only localPath is set.
                    return result;
                }

                // Download image
                thumbnail = AndroidUtils.downloadImage(url);
                if(thumbnail != null)
                {
                    result = true;
                }
                return result;
            }
            catch(Exception e)
            {
                AppLogger.logException("DownloadThumbnail ", e);
                // After an exception both image fields are cleared.
                localPath = null;
                thumbnail = null;
            }
        }

        // This is reached when url is null, when an image is already held (it is kept), or after
        // an exception. result is still false.
        return result;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * Get the thumbnail bitmap
     */
    public Bitmap getThumbnail()
    {
        if (thumbnail == null)
            return null;
        return thumbnail;
    }

    public boolean hasThumbnail()
    {
        return thumbnail != null;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Read photo thumbnail from server response
     * @param object Object to read from
     * @return True if Thumbnail was read succesfully
     */
    public boolean parseJson(JSONObject object)
    {
        try
        {
            // url becomes null when "Thumbnail" is absent. This still counts as success; only an
            // exception returns false.
            url = AndroidUtils.getJsonStringOrNull(object, "Thumbnail");

            return true;
        }
        catch(Exception e)
        {
            AppLogger.logException("Feil oppstod ved lesing fra server: (ItemPhoto) ", e);
            return false;

        }
    }

    public boolean hasImage()
    {
        return thumbnail != null || localPath != null;
    }

    public void setThumbnail(Bitmap bm)
    {
        thumbnail = bm;
    }

    public void setLoaded(boolean val)
    {
        loaded = val;
    }
}
