/*
 * Models one directory search result parsed from a JSON object; the result may instead be a header
 * or footer row. It derives display, sharing and link text from that data. readFromJson fills the
 * fields and must run before the getters return anything but defaults; for header and footer rows
 * it reads only id, unit id, name and value. Many getters fall back across several sources: the
 * single value with its type, the contact point list, the products object and the two addresses.
 * Loading methods fetch or draw bitmaps on demand and store them on this object or its
 * sub-objects.
 */
package app.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import no.prisarix.app1881.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;

public class Contact implements Serializable
{
    /**
     * Set by readFromJson when the id is exactly "Header" or "Footer". Such rows skip all detail
     * parsing, and getDisplayName shows their raw name.
     */
    private boolean header = false;
    private boolean footer = false;

    private String id = null;
    private String unitId = null;
    private String businessName = null;
    private String name = null;
    private String firstName = null;
    private String lastName = null;
    /**
     * A single contact value given directly on the result, with valueType saying what it is. When
     * the type matches, the contact getters build a fresh ContactPoint from this value instead of
     * scanning contactPoints.
     */
    private String value = null;
    private byte valueType = ContactPoint.TYPE_UNKNOWN;
    private String visitationAddress = null;
    private boolean selected = false;
    private String distance = null;
    /**
     * Transient, so a deserialized copy has no map and loadMapImage must run again.
     */
    private transient Bitmap mapImage = null;

    private Coordinate coordinate = null;
    private LogoInfo logo = null;
    /**
     * Null unless the JSON held a products object that parsed and was not empty. Photos, links,
     * video, opening hours, info text, credit rating and authorization marks all come from it and
     * are null when it is.
     */
    private Item1881Product products = null;
    private DirectoryAddress postAddress = null;
    private DirectoryAddress streetAddress = null;
    /**
     * Stays null, not empty, when the JSON had no contact points or none of them parsed.
     */
    private ArrayList<ContactPoint> contactPoints = null;

    private boolean hasRoles = false;

    /**
     * Builds a URL slug from the display name. It lowercases, spells out Nordic and accented
     * letters, turns & into -og-, and turns spaces, slashes and underscores into hyphens. It then
     * drops punctuation and collapses hyphen runs. Lowercasing runs first so capitals such as Ø
     * get the same treatment. For example, "Ås & Sønn AS" becomes "aas-og-soenn-as".
     */
    private String toSlug() {
        String name = getDisplayName();
        if (TextUtils.isEmpty(name))
            return "";

        name = name.trim()
                .toLowerCase()
                .replace("æ", "ae")
                .replace("ø", "oe")
                .replace("å", "aa")
                .replace("ä", "a")
                .replace("ë", "e")
                .replace("ï", "i")
                .replace("ö", "o")
                .replace("ü", "u")
                .replace("é", "e")
                .replace(" & ", "-og-")
                .replace("&", "-og-")
                .replace(' ', '-')
                .replace(">", "")
                .replace("<", "")
                .replace("(", "")
                .replace(")", "")
                .replace("'", "")
                .replace("`", "")
                .replace(".", "")
                .replace(":", "")
                .replace(",", "")
                .replace("%", "")
                .replace("!", "")
                .replace("?", "")
                .replace("*", "")
                .replace("#", "")
                .replace("\"", "")
                .replace('/', '-')
                .replace('\\', '-')
                .replace('_', '-')
                .replace("---", "-")
                .replace("--", "-");

        return name;
    }


    private String getUnitId() {
        return unitId;
    }


    public String getOpeningHours() {
        return (products != null) ? products.getOpeningHours() : null;
    }


    public int getPhotoCount() {
        ArrayList<ItemPhoto> photos = getPhotos();
        if (photos != null)
            return photos.size();
        return 0;
    }


    public ItemPhoto getFirstPhoto() {
        ArrayList<ItemPhoto> photos = getPhotos();
        if (photos != null && photos.size() > 0)
            return photos.get(0);
        return null;
    }


    public ArrayList<ItemPhoto> getPhotos() {
        return (products != null) ? products.getPhotos() : null;
    }


    public String getPostAddressText() {
        String address = null;

        if (postAddress != null)
            address = postAddress.getFullAddress();

        return address;
    }


    public ArrayList<Item1881ProductLink> getLinks() {
        return (products != null) ? products.getLinks() : null;
    }


    /**
     * Picks one of two page forms. With business info (a business name or an own logo), it joins
     * the slug and the id with a hyphen. Otherwise it joins the slug and the unit id with an
     * underscore for the roles page. The URL is logged before it is returned.
     */
    public String getMoreInfoUrl() {
        String url;

        if (hasBusinessInfo())
            url = "https://www.regnskapstall.no/" + "informasjon-om-" + toSlug() + "-" + getId() + "?utm_source=1881%20App%20Android&utm_medium=Link&utm_content=Vis%20mer%20informasjon&utm_campaign=Finance%20Link";
        else
            url = "https://www.regnskapstall.no/" + "roller-" + toSlug() + "_" + getUnitId() + "?utm_source=1881%20App%20Android&utm_medium=Link&utm_content=Vis%20roller&utm_campaign=Finance%20Link";

        AppLogger.logInfo("Regnskapstall.no URL: " + url);

        return url;
    }


    /**
     * Package-private and stricter than getPhoneContact: only a plain phone matches, never a
     * mobile. A direct value of another type defers to the list.
     */
    ContactPoint findPhoneContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_PHONE)
            contact = new ContactPoint(ContactPoint.TYPE_PHONE, "Telefon", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if ((contactPoint.getType() == ContactPoint.TYPE_PHONE)) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    /**
     * Builds plain text lines for sharing, starting with the name. It adds address, phone and
     * business name only when each is present, then a fixed sign-off line after a blank line.
     */
    public String toShareText() {
        String text = "Navn: " + getDisplayName();

        String addressLine = getAddressLine();
        if (!TextUtils.isEmpty(addressLine))
            text += "\nAdresse: " + addressLine;

        // getPhoneContact also accepts a mobile, so the phone line may show a mobile number.
        ContactPoint phone = getPhoneContact();
        if (phone != null)
            text += "\nTelefon: " + phone.getDisplayValue();

        String businessName = getBusinessName();
        if (!TextUtils.isEmpty(businessName))
            text += "\nBransje: " + businessName;

        text += "\n\n" + "Delt via 1881";

        return text;
    }


    /**
     * Header and footer rows, and any row with a name, return name as it is, even if null for a
     * header. Otherwise it uses the last name alone, or first plus last joined by a space. A first
     * name without a last name is not used and falls through to the business name, then to a fixed
     * placeholder text.
     */
    public String getDisplayName() {
        String displayName;

        if (header || footer || !TextUtils.isEmpty(name))
            displayName = name;
        else {
            if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
                displayName = lastName;
            else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
                displayName = firstName + " " + lastName;
            else if (!TextUtils.isEmpty(businessName))
                displayName = businessName;
            else
                displayName = "ukjent nummer";
        }

        return displayName;
    }

    public Bitmap getMapBitmap() {
        return mapImage;
    }

    public DirectoryAddress getStreetAddress() {
        return streetAddress;
    }

    public ContactPoint getFirstContactPoint() {
        return (contactPoints != null && contactPoints.size() > 0) ? contactPoints.get(0) : null;
    }

    public Item1881Video getVideo() {
        Item1881Video video = null;

        if (products != null)
            video = products.getVideo();

        return video;
    }


    public String getVideoUrl() {
        String videoUrl = null;

        if (products != null)
            if (products.getVideo() != null)
                videoUrl = products.getVideo().getUrl();

        return videoUrl;
    }


    /**
     * Counts the free-text visitation address too, so this can be true while hasStreetAddress is
     * false.
     */
    public boolean hasAddress() {
        return (streetAddress != null || postAddress != null || !TextUtils.isEmpty(visitationAddress));
    }


    public boolean hasStreetAddress() {
        return (streetAddress != null);
    }


    public boolean hasCoordinate() {
        return (getCoordinate() != null);
    }


    public boolean hasDistance() {
        return !TextUtils.isEmpty(distance);
    }

    public boolean hasPhone() {
        return (getPhoneContact() != null);
    }

    /**
     * True only when there is a street-type address (structured or visitation text) and also a
     * post address.
     */
    public boolean hasBothAddresses() {
        return ((streetAddress != null || !TextUtils.isEmpty(visitationAddress)) && postAddress != null);
    }

    public boolean hasRoles() {
        return hasRoles;
    }

    public boolean hasVideo() {
        boolean hasVideo = false;

        if (this.products != null)
            if (this.products.getVideo() != null)
                hasVideo = true;

        return hasVideo;
    }

    /**
     * Either a business name or an own logo counts. A logo found only under products does not,
     * since this reads the field rather than getLogo.
     */
    public boolean hasBusinessInfo() {
        return (!TextUtils.isEmpty(this.businessName) || logo != null);
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isHeaderOrFooter() {
        return footer || header;
    }

    /**
     * Stops at the first mark whose image fails to load, so later marks stay unloaded. With no
     * products or no marks it returns true.
     */
    public boolean loadAuthorizationMarkImages() {
        boolean allValid = true;

        ArrayList<AuthorizationMark> marks = getAuthorizationMarks();
        if (marks != null) {
            for (AuthorizationMark mark : marks) {
                if (!mark.loadImage()) {
                    allValid = false;
                    break;
                }
            }
        }

        return allValid;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Goes through getLogo, so a products logo is loaded when there is no own logo. Returns false
     * when neither exists.
     */
    public boolean loadLogo() {
        boolean valid = false;

        LogoInfo info = getLogo();
        if (info != null)
            valid = info.loadBitmap();

        return valid;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * With more than one photo, it overlays the first photo's thumbnail with a dark translucent
     * strip across the bottom fifth and a centred caption, then stores the result back as that
     * photo's thumbnail. A single photo is only downloaded, and a failed download leaves
     * everything unchanged. The result stays true on every path.
     */
    public boolean drawMoreImagesBanner(int imageSize) {
        boolean result = true;

        ArrayList<ItemPhoto> photos = getPhotos();
        if (photos != null && photos.size() > 0) {
            ItemPhoto photo = photos.get(0);
            if (photo.downloadThumbnail(imageSize, null)) {
                if (photos.size() > 1 && photo.hasThumbnail()) {
                    Bitmap thumbnail = photo.getThumbnail();
                    // Canvas needs a mutable bitmap, so the thumbnail is copied into a mutable
                    // ARGB_8888 bitmap rather than drawn on directly.
                    thumbnail = thumbnail.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(thumbnail);

                    Paint paint = new Paint();
                    // setColor also sets alpha from the colour, so setAlpha must come after it;
                    // the same order is kept when switching to white below.
                    paint.setColor(Color.parseColor("#080808"));
                    paint.setAlpha(128);
                    int height = thumbnail.getHeight();
                    int width = thumbnail.getWidth();
                    // Uses integer division: a 200 px tall thumbnail gives a 40 px strip from y
                    // 160 to 200 and a text size of 13.
                    int bannerHeight = height / 5;
                    canvas.drawRect(new Rect(0, thumbnail.getHeight() - bannerHeight, width, height), paint);

                    paint.setColor(Color.parseColor("#FFFFFF"));
                    paint.setTextSize(bannerHeight / 3);
                    paint.setFakeBoldText(true);
                    paint.setAlpha(255);
                    String text = "Vis flere bilder...";
                    Rect bounds = new Rect();
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    // Centres the caption: x is half the width minus half the text width. y puts
                    // the baseline half the text height below the strip's middle, for example 160
                    // + 20 + h/2 in the 200 px case.
                    int x = (width / 2) - (bounds.width() / 2);
                    int y = ((thumbnail.getHeight() - bannerHeight) + (bannerHeight / 2)) + (bounds.height() / 2);
                    canvas.drawText(text, x, y, paint);

                    photo.setThumbnail(thumbnail);
                }
            }
        }

        return result;
    }


    public boolean hasId() {
        return !TextUtils.isEmpty(id);
    }


    /**
     * Does nothing without a coordinate. It requests a static map whose height is four fifths of
     * the width, dividing first: 500 gives 400 and 7 gives 4. It then draws the map marker
     * resource horizontally centred with its top edge at the vertical middle.
     */
    public void loadMapImage(Context context, int width) {
        if (hasCoordinate()) {
            Coordinate coordinate = getCoordinate();

            String widthString = String.valueOf(width);
            String heightString = String.valueOf(((width / 5) * 4));
            String urlMap = String.format("http://tsadm.webatlas.no/staticmaps1/.maphandler?coord=%s,%s&zoomlevel=14&height=%s&width=%s&tileSet=qt_1881", coordinate.getLatitudeString(), coordinate.getLongitudeString(), heightString, widthString);
            Bitmap bitmap = AndroidUtils.downloadImage(urlMap);
            // The raw download is stored first, so a failed download sets mapImage to null and
            // replaces any earlier map.
            mapImage = bitmap;
            if (bitmap != null) {
                // The downloaded bitmap is copied to a mutable one so a Canvas can draw the marker
                // onto it.
                bitmap = mapImage.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_marker);
                int left = (bitmap.getWidth() - marker.getWidth()) / 2;
                canvas.drawBitmap(marker, new Rect(0, 0, marker.getWidth(), marker.getHeight()), new Rect(left, bitmap.getHeight() / 2, left + marker.getWidth(), (bitmap.getHeight() / 2) + marker.getHeight()), null);
                mapImage = bitmap;
            }
        }
    }


    /**
     * Fills this object from one result object. Header and footer rows are recognised by their id
     * and keep only id, unit id, name and value. Other rows also read names, value and type,
     * addresses, coordinate, contact points, logo, products and a roles flag. Any exception is
     * logged and gives false, but fields set before it keep their values.
     */
    public boolean readFromJson(JSONObject json) {
        boolean success = false;

        try {
            this.id = AndroidUtils.getJsonStringOrNull(json, "Id");
            this.unitId = AndroidUtils.getJsonStringOrNull(json, "UnitId");

            // Value is read here only when an id exists. Normal rows read it again below anyway,
            // so this step matters only for header and footer rows.
            if (!TextUtils.isEmpty(this.id)) {
                header = this.id.compareTo("Header") == 0;
                footer = this.id.compareTo("Footer") == 0;

                this.value = AndroidUtils.getJsonStringOrNull(json, "Value");
            }

            this.name = AndroidUtils.getJsonStringOrNull(json, "Name");

            if (!header && !footer) {
                this.businessName = AndroidUtils.getJsonStringOrNull(json, "BusinessName");
                this.firstName = AndroidUtils.getJsonStringOrNull(json, "FirstName");
                this.lastName = AndroidUtils.getJsonStringOrNull(json, "LastName");
                this.value = AndroidUtils.getJsonStringOrNull(json, "Value");
                String typeString = AndroidUtils.getJsonStringOrNull(json, "ValueType");
                this.valueType = ContactPoint.parseType(typeString);
                this.visitationAddress = AndroidUtils.getJsonStringOrNull(json, "VisitationAddress");
                this.distance = AndroidUtils.getJsonStringOrNull(json, "Distance");

                if (!json.isNull("Coordinate")) {
                    coordinate = new Coordinate();
                    // A sub-object that fails to parse is dropped to null rather than kept
                    // half-filled. The same pattern applies to the addresses, logo and products.
                    if (!coordinate.readFromJson(json.getJSONObject("Coordinate"))) {
                        coordinate = null;
                    }
                }

                if (!json.isNull("Address")) {
                    JSONObject addressJson = json.getJSONObject("Address");

                    if (!addressJson.isNull("PostAddress")) {
                        // address kind 0: post address
                        postAddress = new DirectoryAddress((byte) 0);
                        if (!postAddress.readFromJson(addressJson.getJSONObject("PostAddress")))
                            postAddress = null;

                        // An address that parses but is blank counts as absent, so hasAddress and
                        // the address getters skip it.
                        if (postAddress != null)
                            if (postAddress.isBlank())
                                postAddress = null;
                    }

                    if (!addressJson.isNull("StreetAddress")) {
                        // address kind 1: street address
                        streetAddress = new DirectoryAddress((byte) 1);
                        if (!streetAddress.readFromJson(addressJson.getJSONObject("StreetAddress")))
                            streetAddress = null;

                        if (streetAddress != null)
                            if (streetAddress.isBlank())
                                streetAddress = null;
                    }
                }

                if (!json.isNull("ContactPoints")) {
                    JSONArray contactPoints = json.getJSONArray("ContactPoints");
                    int count = contactPoints.length();
                    for (int i = 0; i < count; i++) {
                        ContactPoint contactPoint = new ContactPoint();
                        // Points that fail to parse are skipped. The list is created lazily, so an
                        // empty array, or one where every point fails, leaves it null.
                        if (contactPoint.readFromJson(contactPoints.getJSONObject(i))) {
                            if (this.contactPoints == null) {
                                this.contactPoints = new ArrayList<>();
                            }
                            this.contactPoints.add(contactPoint);
                        }
                    }
                }

                if (!json.isNull("Logo")) {
                    logo = new LogoInfo();
                    JSONObject logoJson = json.getJSONObject("Logo");
                    if (!logo.parseFromJson(logoJson))
                        logo = null;
                }

                if (!json.isNull("Products")) {
                    this.products = new Item1881Product();
                    JSONObject productsJson = json.getJSONObject("Products");
                    if (!products.parseJson(productsJson))
                        products = null;

                    // Products that parse but are empty are dropped, so every product-based getter
                    // returns null.
                    if (products != null)
                        if (products.isEmpty())
                            products = null;
                }

                // Only the presence of a non-null Roles entry is kept, not its content.
                if (!json.isNull("Roles"))
                    hasRoles = true;
            }

            success = true;
        } catch (Exception ex) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Contact) ", ex);
            success = false;
        }

        return success;
    }


    /**
     * Needs products with a video; otherwise it does nothing.
     */
    public void loadVideoThumbnail(Context context) {
        if (this.products != null)
            if (this.products.getVideo() != null)
                this.products.getVideo().loadThumbnailWithOverlay(context);
    }


    /**
     * An id of "0" counts as no id here, unlike hasId, which accepts it.
     */
    public boolean hasNonZeroId() {
        boolean nonZero = false;

        if (!TextUtils.isEmpty(this.id))
            if (this.id.compareTo("0") != 0)
                nonZero = true;

        return nonZero;
    }


    public String getId() {
        return id;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Gives only the street part. It prefers the structured street address, then the post address,
     * then the visitation text. getAddressLine orders the last two the other way and returns full
     * addresses.
     */
    public String getAddress() {
        if (streetAddress != null)
            return streetAddress.getStreetAddress();
        if (postAddress != null)
            return postAddress.getStreetAddress();
        if (!TextUtils.isEmpty(visitationAddress))
            return visitationAddress;
        return null;
    }


    /**
     * Returns the full address line, trying the street address, then the visitation text, then the
     * post address; null when none exists.
     */
    public String getAddressLine() {
        if (streetAddress != null)
            return streetAddress.getFullAddress();

        if (!TextUtils.isEmpty(visitationAddress))
            return visitationAddress;

        if (postAddress != null)
            return postAddress.getFullAddress();

        return null;
    }


    public ArrayList<AuthorizationMark> getAuthorizationMarks() {
        return (products != null) ? products.getAuthorizationMarks() : null;
    }


    /**
     * An explicit coordinate wins. Otherwise it uses the first of street and post address that
     * reports a coordinate, so a street address without one falls through to the post address.
     */
    public Coordinate getCoordinate() {
        if (coordinate != null)
            return coordinate;

        DirectoryAddress address = null;

        if (streetAddress != null && streetAddress.hasCoordinate())
            address = streetAddress;
        else if (postAddress != null && postAddress.hasCoordinate())
            address = postAddress;

        return (address != null) ? address.getCoordinate() : null;
    }


    /**
     * Prefers a mobile over a landline: first any mobile, then any phone or mobile, then a plain
     * phone.
     */
    public ContactPoint getPreferredContact() {
        ContactPoint contact = getMobileContact();
        if (contact == null)
            contact = getPhoneContact();

        if (contact == null)
            contact = findPhoneContact();

        return contact;
    }


    public String getBusinessName() {
        return businessName;
    }


    public ArrayList<ContactPoint> getContactPoints() {
        return contactPoints;
    }


    public CreditRating getCreditRating() {
        return (products != null) ? products.getCreditRating() : null;
    }


    public String getDistance() {
        return distance;
    }


    /**
     * Follows the same pattern as the other contact getters. A direct value of the matching type
     * yields a new point with a Norwegian label and the value used for both display and value.
     * Otherwise it returns the first matching list entry, or null.
     */
    public ContactPoint getEmailContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_EMAIL)
            contact = new ContactPoint(ContactPoint.TYPE_EMAIL, "E-post", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if ((contactPoint.getType() == ContactPoint.TYPE_EMAIL)) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    /**
     * Uses isFax for list entries, which covers both type names that parseType maps to fax.
     */
    public ContactPoint getFaxContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_FAX)
            contact = new ContactPoint(ContactPoint.TYPE_FAX, "Telefaks", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if ((contactPoint.isFax())) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    String getFirstName() {
        return firstName;
    }

    public ContactPoint getWebsiteContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_WEBSITE)
            contact = new ContactPoint(ContactPoint.TYPE_WEBSITE, "Hjemmeside", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if ((contactPoint.getType() == ContactPoint.TYPE_WEBSITE)) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    @Override
    public String toString() {
        return getDisplayName();
    }


    public String getInfoText() {
        String infoText = null;

        if (products != null)
            infoText = products.getInfoText();

        return infoText;
    }


    String getLastName() {
        return lastName;
    }


    /**
     * The own logo wins over one supplied under products.
     */
    public LogoInfo getLogo() {
        LogoInfo logoInfo = null;

        if (this.logo != null)
            logoInfo = this.logo;
        else if (this.products != null && this.products.getLogo() != null)
            logoInfo = this.products.getLogo();

        return logoInfo;
    }


    /**
     * Accepts a phone or a mobile. The direct value is checked first; otherwise it takes whichever
     * of the two comes first in the list.
     */
    public ContactPoint getPhoneContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_PHONE)
            contact = new ContactPoint(ContactPoint.TYPE_PHONE, "Telefon", this.value, this.value);
        else if (this.valueType == ContactPoint.TYPE_MOBILE)
            contact = new ContactPoint(ContactPoint.TYPE_MOBILE, "Mobil", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if (contactPoint.isPhoneOrMobile()) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    /**
     * Package-private; only mobiles match here, and a direct value of another type defers to the
     * list.
     */
    ContactPoint getMobileContact() {
        ContactPoint contact = null;

        if (this.valueType == ContactPoint.TYPE_MOBILE)
            contact = new ContactPoint(ContactPoint.TYPE_MOBILE, "Mobil", this.value, this.value);
        else if (this.contactPoints != null) {
            for (ContactPoint contactPoint : this.contactPoints) {
                if ((contactPoint.getType() == ContactPoint.TYPE_MOBILE)) {
                    contact = contactPoint;
                    break;
                }
            }
        }

        return contact;
    }


    public String getName() {
        return name;
    }

}
