package e.a.a.search;

import app.contact.Contact;
import app.contact.ContactPoint;
import app.contact.LogoInfo;
import app.util.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one contact together with its alternative hits. Most getters require a contact with an id.
 */
public class SearchResult implements Serializable {
	// Inneholder om listingen er hentet fra server eller ikke
	private boolean successful = false;
	
	// Inneholder en feilmelding, eller null hvis ingen feil har oppstått
	private String errorMessage = null;

	// Inneholder kontaktdata
	private Contact contact = null;
	
	// Inneholder alternative treff
	private ArrayList<Contact> resultList = null;
	
	public String getContactId() {
		if (contact != null && contact.hasId())
			return contact.getId();
		
		return null;
	}

	public Contact getOrCreateContact() {
		if (contact == null)
			contact = new Contact();
		
		return contact;
	}
	
	public String getContactName() {
		if (contact != null && contact.hasId())
			return contact.getName();
		else
			return "ukjent navn";
	}

	
	/**
	 * Returns null only when there is no contact. An id is not required here.
	 */
	public LogoInfo getContactLogo() {
		if (contact != null) {
			return contact.getLogo();
		}
		else
			return null;
	}
	
	public String getPhoneNumber() {
		if (contact != null && contact.hasId()) {
			// Hent prioritert nummer til visning
			ContactPoint oNumber = contact.getPreferredContact();
			
			if (oNumber != null)
				return oNumber.getDisplayValue();
		}
		
		return "ukjent nummer";
	}
	
	public ArrayList<Contact> getResultList() {
		return resultList;
	}
	
	/**
	 * Får om listingen er hentet OK eller ikke.
	 * @return True hvis hentingen gikk bra.
	 */
	public boolean isSuccessful() {
		return successful;
	}
	
	public boolean parse(String p_sResult)
	{
		successful = false;
		// With null input nothing is changed except the flag, and no error message is stored.
		if (p_sResult != null)
		{
			try
			{
				JSONObject oAll = new JSONObject(p_sResult);

				JSONObject oList = oAll.getJSONObject("Contact");
				contact = new Contact();
				contact.readFromJson(oList);
				
				// Hent alle alternative treff i ResultList
				JSONArray oResultList = oAll.getJSONArray("ResultList");
				// A new list is made for each parse. If parsing fails within the loop, this list
				// keeps the items read so far.
				resultList = new ArrayList<Contact>();
				
                int iResultCount = oResultList.length();

				for (int i = 0; i < iResultCount; i++) {
					oList = oResultList.getJSONObject(i);

					if (oList != null) {
						Contact oResult = new Contact();
						oResult.readFromJson(oList);
					    resultList.add(oResult);
					}
				}
				
				successful = true;
			}
            catch (Exception ex) {
			    // The contact is dropped on failure. The result list is not.
			    errorMessage = "Feil oppstod ved lesing fra server: " + ex.toString();
                AppLogger.logException("Feil oppstod ved lesing fra server: ", ex);
	
			    contact = null;
			    successful = false;
			}
		}
		
		return successful;
	}

	/**
	 * Returns true if no contact with an id is available (can occur if parsing fails).
	 * @return Will be true if no contact was found in the server response.
	 */
	public boolean isContactMissing() {
		return contact == null || !contact.hasId();
	}
	
	/**
	 * Setter en feilmelding og markerer resultatet som ikke vellykket.
	 * @param p_sMessage Feilmeldingen som skal vises til brukeren.
	 */
	public void setError(String p_sMessage) {
		successful = false;
		errorMessage = p_sMessage;
	}

    @Override
	public String toString()
	{
    	return contact != null ? contact.getName() : "Empty result";
	}
}
