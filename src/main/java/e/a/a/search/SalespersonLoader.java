/*
 * Fetches a JSON array of salespersons over HTTPS and collects each entry's phone number into a
 * list. It also keeps one name from the entries. load must run before the getters return data, and
 * isLoaded is true only when that call finished and produced a list.
 */
package e.a.a.search;

import android.annotation.SuppressLint;

import app.contact.PhoneNumber;
import app.util.AndroidUtils;
import app.util.AppLogger;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalespersonLoader {
	private boolean loaded = false;
	private String name = null;
	private ArrayList<PhoneNumber> salespersons = null;

	@SuppressLint("DefaultLocale")
	public void load() {
		// Cleared first, so a failure part-way leaves isLoaded false even after an earlier
		// successful load.
		loaded = false;
		
		try {
			String response = AndroidUtils.httpGetString(new URI("https://service.example/get_sl.aspx"));
			JSONObject all = new JSONObject(response);
			JSONArray list = all.getJSONArray("salespersons");
			
            int count = list.length();
            for (int i = 0; i < count; i++) {
                JSONObject entry = list.getJSONObject(i);

                if (entry != null) {
                    // Keeps the first non-null name; an entry without one leaves the field open
                    // for the next entry.
                    if (name == null) {
                    	name = AndroidUtils.getJsonStringOrNull(entry, "name");
                    }
                    
                    PhoneNumber pn = new PhoneNumber(AndroidUtils.getJsonStringOrNull(entry, "phone"));

                    // Created lazily, so an empty array leaves the list null and isLoaded false
                    // although loaded becomes true.
                    if (salespersons == null) {
                    	salespersons = new ArrayList<PhoneNumber>();
                    }
                    
                    salespersons.add(pn);
                }
            }
            
            loaded = true;
		} catch (Exception ex) {
            loaded = false;
            AppLogger.logException("Feil oppstod ved lesing fra server: " + "(" + SalespersonLoader.class.getSimpleName() + ")", ex);
		}
	}
	
	public ArrayList<PhoneNumber> getSalespersons() {
		return salespersons;
	}
	
	public boolean isLoaded() {
		return loaded && salespersons != null;
	}
}
