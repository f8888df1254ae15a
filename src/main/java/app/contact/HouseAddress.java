/*
 * Holds one house entry read from a server JSON object: display value, house number, entrance and
 * an optional coordinate. parseFromJson fills the fields, and the getters and has checks read them
 * afterwards, treating null or empty strings as absent.
 */
package app.contact;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;

public class HouseAddress implements Serializable {

	private String displayValue = null;
	private String houseNumber = null;
	private String entrance = null;
	private Coordinate coordinate = null;

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public String getEntrance() {
		return entrance;
	}

	public String getHouseNumber() {
		return houseNumber;
	}
	
	public boolean hasEntrance() {
		return !TextUtils.isEmpty(entrance);
	}
	
	public boolean hasHouseNumber() {
		return !TextUtils.isEmpty(houseNumber);
	}

	public boolean parseFromJson(JSONObject json) {
		try {
			displayValue = AndroidUtils.getJsonStringOrNull(json, "DisplayValue");
			houseNumber = AndroidUtils.getJsonStringOrNull(json, "HouseNumber");
			entrance = AndroidUtils.getJsonStringOrNull(json, "Entrance");
			// A null or missing Coordinate key leaves any coordinate from an earlier parse in
			// place. A coordinate whose own parse fails is dropped to null.
			if(!json.isNull("Coordinate")) {
				coordinate = new Coordinate();
				if(!coordinate.readFromJson(json.getJSONObject("Coordinate"))) {
					coordinate = null;
				}
			}
		} catch(Exception e) {
			// Fields assigned before the exception keep their new values even though false is
			// returned.
			AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881House) ", e);
			return false;
		}
		return true;
	}

}
