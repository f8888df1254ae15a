/*
 * Represents a postal address that can be filled three ways: from the server's JSON, from a single
 * "street, code area" string, or from two-line text through parseText, and it can also be copied.
 * Display methods fall back through the first house entry, the street parts and the server's
 * display value. A coordinate is taken from the address itself or else from its first house entry.
 */
package app.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;

public class DirectoryAddress implements Serializable {
    private byte kind = 0;
    private String postArea = null;
    private String cityArea = null;
    private String street = null;
    private String county = null;
    private String postCode = null;
    private String municipal = null;
    private String houseNumber = null;
    private String entrance = null;
    private String displayValue = null;
    private Coordinate coordinate = null;
    private ArrayList<HouseAddress> houses = null;

    public DirectoryAddress(final byte kind) {
        this.kind = kind;
    }

    /**
     * Copies the scalar fields and gives the coordinate its own copy. The houses list is left null
     * in the new object, so its coordinate and full address come from its own fields only.
     */
    public DirectoryAddress(final DirectoryAddress source) {
        kind = source.kind;
        postArea = source.postArea;
        cityArea = source.cityArea;
        street = source.street;
        county = source.county;
        postCode = source.postCode;
        municipal = source.municipal;
        houseNumber = source.houseNumber;
        entrance = source.entrance;
        displayValue = source.displayValue;

        if (source.coordinate != null) {
            coordinate = new Coordinate(source.coordinate);
        }
    }

    /**
     * Expects "street, code area": the comma must sit at index 2 or later, and after trimming the
     * part after it, the first space must be at index 4 with more text following. For "Ab 1, 1234
     * Cd" this gives street "Ab 1", post code "1234" and area "Cd"; any other shape keeps only the
     * display value and possibly the street.
     */
    public DirectoryAddress(final String text) {
        if (!TextUtils.isEmpty(text)) {
            displayValue = text;
            final int index = text.indexOf(',');
            if (index >= 2) {
                final int len = text.length();
                street = text.substring(0, index);
                if ((index + 1) < len) {
                    final String postAndCity = text.substring(index + 1, len).trim();
                    final int spaceAt = postAndCity.indexOf(' ');
                    final int postLen = postAndCity.length();
                    if (spaceAt == 4 && postLen > 5) {
                        postCode = postAndCity.substring(0, 4);
                        postArea = postAndCity.substring(5, postLen);
                    }
                }
            }
        }
    }

    /**
     * Uses the first house entry's coordinate only when the address has none of its own;
     * hasCoordinate checks in the same order.
     */
    public Coordinate getCoordinate() {
        if (coordinate == null && houses != null && houses.size() > 0) {
            return houses.get(0).getCoordinate();
        }
        return coordinate;
    }

    public String getCountry() {
        return "Norway";
    }

    public String getPostArea() {
        return postArea;
    }

    public String getPostCode() {
        return postCode;
    }

    /**
     * The entrance is appended without a space, e.g. street "Ab", number "1" and entrance "B" give
     * "Ab 1B"; without a street the display value is returned.
     */
    public String getStreetAddress() {
        if (street != null && houseNumber != null && entrance != null) {
            return street + " " + houseNumber + entrance;
        } else if (street != null && houseNumber != null) {
            return street + " " + houseNumber;
        } else if (street != null) return street;
        else return displayValue;
    }

    /**
     * When a display value exists, the first house's street and number replace it if that house
     * has a number. Otherwise the text is built from the street parts plus any house text, then ",
     * code area" when both are set; e.g. street "Ab", number "1", code "1234" and area "Cd" give
     * "Ab 1, 1234 Cd". The result can be null when nothing is set.
     */
    public String getFullAddress() {
        String houseAddress = null;
        if (houses != null && houses.size() > 0) {
            final HouseAddress house = houses.get(0);
            if (house.hasHouseNumber()) {
                houseAddress = house.getDisplayValue() + " " + house.getHouseNumber();
                if (house.hasEntrance()) {
                    houseAddress += house.getEntrance();
                }
            }
        }
        if (!TextUtils.isEmpty(displayValue)) {
            return (!TextUtils.isEmpty(houseAddress)) ? houseAddress : displayValue;
        } else {
            String addressText = getStreetAddress();
            if (!TextUtils.isEmpty(houseAddress))
                addressText = TextUtils.isEmpty(addressText) ? houseAddress : addressText + " " + houseAddress;
            if (postArea != null && postCode != null) {
                if (addressText != null) addressText += ", " + postCode + " " + postArea;
                else addressText = postCode + " " + postArea;
            }
            return addressText;
        }
    }

    public boolean hasCoordinate() {
        if (coordinate != null) return true;
        else if (houses != null && houses.size() > 0) {
            return (houses.get(0).getCoordinate() != null);
        } else return false;
    }

    /**
     * Blank means neither a post code nor a display value, whatever the street or houses hold.
     */
    public boolean isBlank() {
        return postCode == null && displayValue == null;
    }

    public boolean readFromJson(final JSONObject json) {
        boolean result = false;
        try {
            postArea = AndroidUtils.getJsonStringOrNull(json, "PostArea");
            cityArea = AndroidUtils.getJsonStringOrNull(json, "CityArea");
            street = AndroidUtils.getJsonStringOrNull(json, "Street");
            county = AndroidUtils.getJsonStringOrNull(json, "County");
            postCode = AndroidUtils.getJsonStringOrNull(json, "PostCode");
            municipal = AndroidUtils.getJsonStringOrNull(json, "Municipal");
            houseNumber = AndroidUtils.getJsonStringOrNull(json, "HouseNumber");
            entrance = AndroidUtils.getJsonStringOrNull(json, "Entrance");
            displayValue = AndroidUtils.getJsonStringOrNull(json, "DisplayValue");
            // Houses that fail to parse are skipped. The list is created on the first accepted
            // entry and appended to, not cleared, on later calls.
            if (!json.isNull("Houses")) {
                final JSONArray houseList = json.getJSONArray("Houses");
                for (int i = 0, len = houseList.length(); i < len; i++) {
                    final HouseAddress house = new HouseAddress();
                    if (house.parseFromJson(houseList.getJSONObject(i))) {
                        if (houses == null) houses = new ArrayList<>();
                        houses.add(house);
                    }
                }
            }
            // A coordinate that fails to parse is discarded, so getCoordinate and hasCoordinate
            // fall back to the houses.
            if (!json.isNull("Coordinate")) {
                coordinate = new Coordinate();
                if (!coordinate.readFromJson(json.getJSONObject("Coordinate"))) {
                    coordinate = null;
                }
            }
            result = true;
        } catch (final Exception e) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Address) ", e);
        }
        return result;
    }

    /**
     * Line one becomes the street. Line two, if longer than three characters, is split at its
     * first space into post code and area, e.g. "1234 Cd" gives "1234" and "Cd"; a second line
     * without a space leaves code and area unchanged.
     */
    public void parseText(final String text) {
        if (!TextUtils.isEmpty(text)) {
            final String[] lines = text.split("\n");
            if (lines.length > 0) setStreet(lines[0]);
            if (lines.length > 1) {
                final String detailLine = lines[1];
                if (detailLine.length() > 3) {
                    final int index = detailLine.indexOf(' ');
                    if (index >= 0) {
                        final String postCode = detailLine.substring(0, index);
                        final String postArea = detailLine.substring(index + 1);
                        setPostCode(postCode);
                        setPostArea(postArea);
                    }
                }
            }
        }
    }

    public void setPostArea(final String value) {
        postArea = value;
    }

    public void setPostCode(final String value) {
        postCode = value;
    }

    public void setStreet(final String value) {
        street = value;
    }

    @Override
    public String toString() {
        return getFullAddress();
    }
}
