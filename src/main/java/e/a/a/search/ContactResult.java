package e.a.a.search;

import android.content.Context;

import app.contact.Contact;
import app.util.AppLogger;

import org.json.JSONObject;

/**
 * Holds contact details parsed from a server response.
 *
 */
public class ContactResult {
	// Inneholder om listingen er hentet fra server eller ikke
	private boolean successful = false;
	// Inneholder en feilmelding, eller null hvis ingen feil har oppstått
	private String errorMessage = null;
	// Inneholder kontaktdata
	private Contact contact = null;
	
	public Contact getOrCreateContact() {
		if (contact == null)
			contact = new Contact();
		
		return contact;
	}
	
	/**
	 * Returns an explanation for the failure.
	 * @return An errormessage to show to the user.
	 */
	public String getErrorMessage()
	{
		return errorMessage == null ? "Ukjent feil..." : errorMessage; 
	}
	
	/**
	 * Get status for loading contact details.
	 * @return True if parsing was successful. False if this failed.
	 */
	public boolean isSuccessful() {
		return successful;
	}

    public boolean parse(String p_sResult, Context p_oContext, boolean bLoadMapImage, int iImageWidth, boolean bSelected) {
        // Null input counts as a success, and any earlier contact is kept.
        if (p_sResult != null) {
            try {
                JSONObject oList = new JSONObject(p_sResult);
                // The flag is set only after readFromJson and setSelected have both finished
                // without an exception.
                contact = new Contact();
                contact.readFromJson(oList);
                contact.setSelected(bSelected);

                successful = true;
            }  catch (Exception ex) {
                errorMessage = "Feil oppstod ved lesing fra server: " + ex.toString();
                AppLogger.logException("Feil oppstod ved lesing fra server: ", ex);
                contact = null;
                successful = false;
            }

            if (successful) {
                // Image loading runs only after a successful read. Any exception here is logged
                // and the parse stays successful, so the contact may be only partly decorated.
                try {
                    if (bLoadMapImage) {
                        // Loaded only when the caller asks for it.
                        contact.loadMapImage(p_oContext, iImageWidth);
                    }

                    // The return values of these calls are not used. An exception stops the steps
                    // that follow it.
                    contact.loadLogo();
                    contact.loadVideoThumbnail(p_oContext);
                    contact.loadAuthorizationMarkImages();
                    contact.drawMoreImagesBanner(iImageWidth);
                } catch (Exception ex) {
                    // Feil ved lasting av bilder logges, resultatet beholdes
                    AppLogger.logException("Contact down load images", ex);
                }
            }
        } else {
            // Ingen data å tolke - regnes som vellykket
            successful = true;
        }

        return successful;
    }

	/**
	 * Returns true if no contact is available (can occur if parsing fails).
	 * @return Will be true if no contact was found in the server response.
	 */
	public boolean isContactMissing()
	{
		return contact == null;
	}
	
	/**
	 * Setter en feilmelding og markerer resultatet som ikke vellykket.
	 * @param p_sMessage Feilmeldingen som skal vises til brukeren.
	 */
	public void setError(String p_sMessage) {
		successful = false;
		errorMessage = p_sMessage;
	}
}
