package e.a.a.search;

import app.contact.ListingSet;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.SearchRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser et søkeresultat fra GenericSearch.
 * 
 * Resultattyper: 0 = person, 1 = firma, 2 = adresse, 3 = nærhet, -1 = ugyldig.
 */
public class SearchResponse {
	private String tablePath = null;
	private String touchPath = null;
	private boolean parsed = false;
	private String errorMessage = null;
	private byte suggestedType = -1;
	private SearchRequest settings = null;
	
	private ListingSet companyResults = null;
	private ListingSet personResults = null;
	private ListingSet proximityResults = null;
	private ListingSet addressResults = null;
	
	/**
	 * Fjerner resultatlistene.
	 */
	private void clearResults() {
		// Fjern feilmelding og tidligere resultater
		errorMessage = null;
		parsed = false;
		suggestedType = -1;
		tablePath = null;
		touchPath = null;
		
		if (companyResults != null)
			companyResults.clear();
		if (personResults != null)
			personResults.clear();
		if (proximityResults != null)
			proximityResults.clear();
		if (addressResults != null)
			addressResults.clear();
		
		companyResults = null;
		personResults = null;
		proximityResults = null;
		addressResults = null;
	}
	
	/**
	 * Forbereder listen over firmanavn før den vises.
	 */
	private void sortCompanyResults() {
		if (companyResults != null)
			companyResults.refreshContacts();
	}
	
	/**
	 * Finner riktig container for resultattype.
	 * @param p_byType Type resultat å returnere.
	 * @return Valgte liste med resultater, eller null hvis ingen liste er funnet.
	 */
	private ListingSet resultsFor(byte p_byType) {
		// Unlike getResults, this never creates a list, so the answer depends only on which lists
		// already exist. A value of -1 or any unknown type gives null.
		ListingSet oItems = null;

		switch (p_byType) {
		case 0:
			oItems = personResults;
			break;
			
		case 1:
			oItems = companyResults;
			break;
			
		case 2:
			oItems = addressResults;
			break;
			
		case 3:
			oItems = proximityResults;
			break;
		}
		
		return oItems;
	}
	
	/**
	 * Henter og tolker en type som er returnert fra GenericSearch.
	 * @param p_sType Type som er returnert fra GenericSearch.
	 * @return Typen, eller -1 hvis typen er ukjent.
	 */
	private static byte parseResponseType(String p_sType) {
		byte byType;
		
		if (p_sType == null)
			return -1;
		
		// Matching is exact and case-sensitive. "None", an unknown value and null all give -1.
		if (p_sType.compareTo("Company") == 0)
			byType = 1;
		else if (p_sType.compareTo("Person") == 0)
			byType = 0;
		else if (p_sType.compareTo("Address") == 0)
			byType = 2;
		else if (p_sType.compareTo("Proximity") == 0)
			byType = 3;
		else if (p_sType.compareTo("None") == 0)
			byType = -1;
		else
		{
			AppLogger.logDebug("Ukjent ResponseType (ResultGenericSearch): " + p_sType);
			byType = -1;
		}
		
		return byType;
	}
	
	/**
	 * Oppretter om nødvendig og returnerer en container for gitt type resultater.
	 * @param p_byType Type resultat å hente.
	 * @return Liste med resultater, eller null hvis funksjonen ikke kjenner til denne typen.
	 */
	public ListingSet getResults(byte p_byType) {
		// Lists are created on demand. Once a known type has been requested, isEmpty() returns
		// false even when that list has no items.
		switch (p_byType) {
		case 0:
			if (personResults == null)
				personResults = new ListingSet((byte) 0);
			return personResults;
			
		case 1:
			if (companyResults == null)
				companyResults = new ListingSet((byte) 1); 
			return companyResults;
			
		case 2:
			if (addressResults == null)
				addressResults = new ListingSet((byte) 2); 
			return addressResults;
			
		case 3:
			if (proximityResults == null)
				proximityResults = new ListingSet((byte) 3); 
			return proximityResults;
		}
		
		return null;
	}

	/**
	 * Returnerer feilmeldingen som oppstod ved siste kall til parse.
	 * @return Feilmeldingen beskrivende siste feil.
	 */
	public String getErrorMessage() {
		// Falls back to a generic text when no error has been stored.
		return errorMessage == null ? "Ukjent feil..." : errorMessage;
	}
	
	/**
	 * Finner den typen som skal listes opp først.
	 * 
	 * Den foreslåtte typen brukes hvis det finnes resultater for den, ellers første type
	 * det finnes resultater for. Finnes ingen, brukes den foreslåtte typen, eller firma.
	 * 
	 * @return Hvilken liste som skal listes opp først.
	 */
	public byte getResponseType() {
		// Hent den foreslåtte type resultat, test denne først
		if (resultsFor(suggestedType) != null)
			return suggestedType;
		
		// Ellers hent en type resultater som vi har
		if (companyResults != null)
			return 1;
		else if (personResults != null)
			return 0;
		else if (proximityResults != null)
			return 3;
		else if (addressResults != null)
			return 2;

		// Så forsøk med det som er forespurt
		if (suggestedType != -1)
			return suggestedType;
		
		// Til slutt foreslå firma som master
		return 1;
	}
	
	/**
	 * Returns 0 when no settings have been stored.
	 */
	public byte getSearchType() {
		if (settings != null)
			return settings.getSearchType();
		
		return 0;
	}
	
	/**
	 * Finner path fra GenericSearch.
	 * @param p_bPreferTable angir om TablePath foretrekkes framfor TouchPath.
	 * @return Banen, eller null hvis ingen er funnet.
	 */
	public String getPath(boolean p_bPreferTable) {
		// Falls back to the other path, so null is returned only when both paths are missing.
		if (p_bPreferTable) {
			if (tablePath != null)
				return tablePath;
			else
				return touchPath;
		} else {
			if (touchPath != null)
				return touchPath;
			else
				return tablePath;
		}
	}
	
	/**
	 * Finner søket etter neste side av listen som vises først.
	 * @return Søket, satt til å starte etter de aktive treffene, eller null hvis listen ikke kan utvides.
	 */
	public SearchRequest getNextRequest() {
		ListingSet oItems = resultsFor(getResponseType());
		if (settings == null || oItems == null || !oItems.canLoadMore())
			return null;
		
		settings.setStartIndex(oItems.countActive());
		settings.setResultKind(SearchRequest.toResultKind(oItems.getType()));
		return settings;
	}
	
	/**
	 * Henter, og oppretter om nødvendig, parametrene for søket.
	 * @return Innstillingene for søket.
	 */
	public SearchRequest getSettings() {
		if (settings == null)
			settings = new SearchRequest();
		return settings;
	}
	
	/**
	 * Returnerer parsingtilstanden.
	 * @return True hvis data er tolket OK.
	 */
	public boolean isParsed() {
		return parsed;
	}
	
	public boolean hasNoResults(byte p_iType) {
		// For a known type this call creates the list, which changes what isEmpty() returns
		// afterwards.
		ListingSet oItems = getResults(p_iType);
		return oItems == null || !(oItems.size() > 0);
	}
	
	/**
	 * Tolker svaret fra GenericSearch.
	 * @param p_sData JSON-strengen med resultatene.
	 * @return True hvis data er tolket OK.
	 */
	public boolean parse(String p_sData, boolean p_bProximitySearch) {
		// Earlier results are dropped before parsing. After a failure, lists filled before the
		// exception may remain, while isParsed() is false.
		clearResults();
		
		try {
			JSONObject oAll = new JSONObject(p_sData);
			
			// Finn stunts-paths
			if (!oAll.isNull("Stunts")) {
				JSONObject oStunts = oAll.getJSONObject("Stunts");
				
				if (!oStunts.isNull("TablePath"))
					tablePath = oStunts.getString("TablePath");
				
				if (!oStunts.isNull("TouchPath"))
					touchPath = oStunts.getString("TouchPath");
			}
			
			// Sett foreslått type - nærhet ved nærhetssøk, ellers fra SuggestedResponseType
			if (p_bProximitySearch)
				suggestedType = 3;
			else
				suggestedType = parseResponseType(AndroidUtils.getJsonStringOrNull(oAll, "SuggestedResponseType"));
			
			if (suggestedType == -1) {
				// Hvis ingen type ble foreslått, tolkes hele svaret som én liste av typen angitt i Type-feltet
				String sType = AndroidUtils.getJsonStringOrNull(oAll, "Type");
				byte byType	 = parseResponseType(sType);
				
                // When Type is unknown, no list is created, yet the parse still counts as
                // successful.
                if (byType != -1) {
                    ListingSet oCollection = getResults(byType);
                    oCollection.parseFromJson(oAll);
                }
			} else {
				// Hent alle listene i ResultList
				JSONArray oResultList = oAll.getJSONArray("ResultList");
				int iResultCount = oResultList.length();

				for (int i = 0; i < iResultCount; i++) {
					JSONObject oList = oResultList.getJSONObject(i);

					if (oList != null) {
                        String sType	= AndroidUtils.getJsonStringOrNull(oList, "Type");
                        byte byType	= parseResponseType(sType);
						// An unknown Type gives null here. The next call then throws, and the
						// whole parse is reported as failed.
						ListingSet oItems = getResults(byType);
						oItems.parseFromJson(oList);
					}
				}
			}
			
			// Runs only after every list has been read, and only on the company list.
			sortCompanyResults();
			parsed = true;
		}  catch (Exception ex) {
		    errorMessage = "Feil oppstod ved lesing fra server: " + ex.toString();
            AppLogger.logException("Feil oppstod ved lesing fra server: ", ex);

		    parsed = false;
		}
		
		return parsed;
	}
	
	/**
	 * Test om resultatet har paths.
	 * @return True hvis én eller flere paths er funnet i resultatet.
	 */
	public boolean hasPaths() {
		return touchPath != null || tablePath != null;
	}

	/**
	 * Test om resultatlisten er tom.
	 * @return True hvis ingen resultater er funnet.
	 */
	public boolean isEmpty() {
		return companyResults == null &&
				personResults == null &&
				proximityResults == null &&
				addressResults == null;
	}
	
	/**
	 * Setter en feilmelding og markerer resultatet som ikke tolket.
	 * @param p_sMessage Feilmeldingen som skal vises til brukeren.
	 */
	public void setError(String p_sMessage) {
		parsed = false;
		errorMessage = p_sMessage;
	}

	/**
	 * Lagre innstillingene som har medført dette resultatet.
	 * @param p_oSettings Innstillingene brukt for å produsere dette resultatet.
	 */
	public void setSettings(SearchRequest p_oSettings) {
		settings = p_oSettings;
	}
}
