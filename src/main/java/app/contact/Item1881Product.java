/*
 * Holds the extra details of an item read from one server JSON object: text, opening hours, logo,
 * video, credit rating, and lists of photos, authorization marks and links. parseJson hands each
 * nested object or array element to that type's own parser and keeps only those that report
 * success. The getters then return the parsed values, or null where nothing was read. video and
 * creditRating are transient, so a deserialized copy has them null, and isEmpty checks only the
 * single-valued fields.
 */
package app.contact;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.AndroidUtils;
import app.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores additional information about an item
 */
public class Item1881Product implements Serializable
{
    // Item's information text
    private String infoText = null;
    // Open hours of the item
    private String openingHours = null;
    private LogoInfo logo = null;
    /**
     * Transient: Java serialization skips this field, so after a round trip it is null even if the
     * original held a video.
     */
    private transient Item1881Video video = null;
    private transient CreditRating creditRating = null;
    /**
     * Each list stays null until its first entry parses successfully, so an empty or all-failing
     * JSON array leaves null rather than an empty list, and callers must null-check.
     */
    private ArrayList<ItemPhoto> photos = null;
    private ArrayList<AuthorizationMark> authorizationMarks = null;
    private ArrayList<Item1881ProductLink> links = null;


    public ArrayList<AuthorizationMark> getAuthorizationMarks()
    {
        return authorizationMarks;
    }

    public CreditRating getCreditRating()
    {
        return creditRating;
    }

    /**
     * Get description text of the item
     */
    public String getInfoText()
    {
        return infoText;
    }

    public LogoInfo getLogo()
    {
        return logo;
    }

    /**
     * Get open hours of the item
     */
    public String getOpeningHours()
    {
        return openingHours;
    }

    public ArrayList<ItemPhoto> getPhotos()
    {
        return photos;
    }

    public ArrayList<Item1881ProductLink> getLinks()
    {
        return links;
    }

    public Item1881Video getVideo()
    {
        return video;
    }

    /**
     * True when none of the five single-valued fields was set; photos, authorization marks and
     * links are not considered, so an item with only photos still counts as empty.
     */
    public boolean isEmpty()
    {
        return infoText == null && openingHours == null && logo == null && video == null && creditRating == null;
    }

    /**
     * Returns false only when an exception escapes one of the steps, and fields assigned before
     * that point keep their values. Lists are created only when null, so a second call appends to
     * the existing entries.
     */
    public boolean parseJson(JSONObject object)
    {
        try
        {
            if(!object.isNull("InfoText"))
            {
                // getJSONObject throws when InfoText is present but not an object, which ends the
                // whole parse through the catch block.
                JSONObject infoTextObject = object.getJSONObject("InfoText");
                infoText = AndroidUtils.getJsonStringOrNull(infoTextObject, "Text");
            }
            openingHours = AndroidUtils.getJsonStringOrNull(object, "OpeningHours");

            if(!object.isNull("CreditRating"))
            {
                // Nested objects follow one pattern: construct, parse, and set back to null if the
                // parser reports failure, so a failed sub-parse leaves the field null.
                creditRating = new CreditRating();
                if(!creditRating.readFromJson(object.getJSONObject("CreditRating")))
                {
                    creditRating = null;
                }
            }

            if(!object.isNull("Video"))
            {
                video = new Item1881Video();
                if(!video.parseJson(object.getJSONObject("Video")))
                {
                    video = null;
                }
            }

            if(!object.isNull("Logo"))
            {
                logo = new LogoInfo();
                if(!logo.parseFromJson(object.getJSONObject("Logo")))
                {
                    logo = null;
                }
            }

            if(!object.isNull("Photos"))
            {
                JSONArray photoArray = object.getJSONArray("Photos");
                int length = photoArray.length();
                for(int i = 0; i < length; ++i)
                {
                    ItemPhoto photo = new ItemPhoto();
                    // A photo whose parse fails is skipped and the loop moves to the next index,
                    // so one bad element does not discard the others.
                    if(photo.parseJson(photoArray.getJSONObject(i)))
                    {
                        if(photos == null)
                        {
                            photos = new ArrayList<>();
                        }
                        photos.add(photo);
                    }
                }
            }

            if(!object.isNull("AuthorizationMarks"))
            {
                JSONArray markArray = object.getJSONArray("AuthorizationMarks");
                int length = markArray.length();
                for(int i = 0; i < length; ++i)
                {
                    AuthorizationMark mark = new AuthorizationMark();
                    if(mark.readFromJson(markArray.getJSONObject(i)))
                    {
                        if(authorizationMarks == null)
                        {
                            authorizationMarks = new ArrayList<>();
                        }
                        authorizationMarks.add(mark);
                    }
                }
            }

            if(!object.isNull("Links"))
            {
                JSONArray linkArray = object.getJSONArray("Links");
                int length = linkArray.length();
                for(int i = 0; i < length; ++i)
                {
                    Item1881ProductLink link = new Item1881ProductLink();
                    if(link.parseJson(linkArray.getJSONObject(i)))
                    {
                        if(links == null)
                        {
                            links = new ArrayList<>();
                        }
                        links.add(link);
                    }
                }
            }

            return true;
        }
        catch(Exception e)
        {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Product) ", e);
            return false;
        }
    }
}
