/*
 * Holds the parameters of one directory search, turns them into an HTTP request and parses the
 * reply into a SearchResponse or a ContactResult. Callers choose the search type and set its
 * parameter through the setters (setQuery, setNumber, setLookupId or setCategory), then call
 * search or searchForResult. Both methods check hasRequiredParam and build a URI for service type
 * 2. If that first reply fails, they try service type 3 into the same result object. buildUri
 * chooses between the listing and proxy URI builders, which read the shared fields but never
 * change them. reset clears the search parameters so the same object can be reused.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import app.database.Analytics;
import app.contact.Coordinate;
import app.contact.PhoneNumber;
import e.a.a.search.ContactResult;
import e.a.a.search.SearchResponse;

import java.net.URI;
import java.net.URLDecoder;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.pelrirel.webatlas.android.BoundingBox;

public class SearchRequest {
	
	/**
	 * Holds text that setQuery has already trimmed and URL-encoded, or a fixed category key set by
	 * setCategory. It goes into the URIs exactly as stored. Null means there is no search text.
	 */
	private String query = null ;
	/**
	 * Holds a phone number that setNumber has trimmed, validated and encoded. It is null when no
	 * number was given or the number was invalid.
	 */
	private String number = null ;
	private String lookupId = null ;
	/**
	 * loadMapImage and imageWidth are only handed to ContactResult.parse in searchForResult. The
	 * URI builders ignore them.
	 */
	private boolean loadMapImage = false ;
	private int imageWidth = 0 ;
	/**
	 * Selects which request is built: 1 text search, 2 lookup by id, 3 number lookup, 4 category
	 * search near a position. The initial value 0 has no URI and fails hasRequiredParam, so a new
	 * object needs setSearchType, setCategory or reset before it can search.
	 */
	private byte searchType = 0 ;
	/**
	 * Sets the type filter for text searches: 2 gives type=p, 1 gives c, 3 gives a and 4 gives n.
	 * Zero or any other value adds no filter.
	 */
	private byte resultKind = 0 ;
	/**
	 * A value of -1 means no category. Codes 0 to 5 are the ones setCategory and getCategoryLabel
	 * handle.
	 */
	private byte categoryCode = -1 ;
	private Coordinate location = null ;
	/**
	 * When this is set, the proxy request adds the box's south-west and north-east corners and
	 * raises the page size from 20 to 50.
	 */
	private BoundingBox mapBounds = null ;
	private int startIndex = 0 ;
	/**
	 * Only passed on to SearchResponse.parse.
	 */
	private boolean proximitySearch = false ;
	
	public SearchRequest () {}
	
	/**
	 * Sends the statistics JSON by POST when there is one, otherwise a plain GET. A null reply
	 * body is reported as invalid search parameters. Any exception becomes a communication error
	 * on the response instead of being thrown.
	 */
	private void fetchToResponse (byte serviceType, SearchResponse response, String statisticsJson) {
		
	    try {
	    	URI uri = buildUri (serviceType) ;
	    	String resultStr = null ;
	    	if (statisticsJson != null) {
	    		resultStr = AndroidUtils.httpPostString (uri, statisticsJson, "application/json") ;
			} else {
				resultStr = AndroidUtils.httpGetString (uri) ;
			}
			if (resultStr != null) {
				response.parse (resultStr, proximitySearch) ;
			} else {
				response.setError ("Ugyldige s\u00f8keparametere til s\u00f8k.") ;
			}
        } catch (Exception e) {
        	response.setError ("Feil under kommunikasjon med server: " + e.toString ()) ;
		}		
	}
	
	/**
	 * Works like fetchToResponse but always uses GET and fills a ContactResult. The last argument
	 * to parse is true only for number lookups (searchType 3).
	 */
	private void fetchToResult (byte serviceType, Context context, ContactResult searchResult) {
		
	    try {
	    	URI uri =  buildUri (serviceType) ;
	        String resultStr = AndroidUtils.httpGetString (uri) ;
	        searchResult.parse (resultStr, context, loadMapImage, imageWidth, searchType == 3) ;
        } catch (Exception e) {
        	searchResult.setError ("Feil under kommunikasjon med server: " + e.toString ()) ;
		}		
	}
	
	/**
	 * Reads the logged statistics and clears them immediately, so each batch is taken once. search
	 * calls this once and sends the same JSON again on its second attempt.
	 */
	private String takeStatisticsJson () {
		
		String statistics = Analytics.getLogJson () ;
		Analytics.clearStatistics () ; 
		return statistics ;
	}
	
	/**
	 * Maps listing types 0, 1, 2 and 3 (person, company, address, proximity) to result kinds 2, 1,
	 * 3 and 4. Any other value gives 0, which adds no type filter.
	 */
	public static byte toResultKind (byte listingType) {
		switch (listingType) {
			case 0:
				return 2 ;
				
			case 1:
				return 1 ;
				
			case 2:
				return 3 ;			
	
			case 3:
				return 4 ;			
		}
		return 0 ;
	}

	/**
	 * testMode picks the test host instead of the production one. Coordinates are added only when
	 * a location with a position is set, formatted with Double.toString. Every path gets
	 * format=json and the key parameter. A searchType with no case returns null, and so does a
	 * string that URI rejects, which is also logged.
	 */
	private URI buildListingUri (boolean testMode) {
		
		URI uriResult = null ;
		String uriBase = "http://service.listings.example/ListingProvider/" ;
		if (testMode) {
			uriBase = "http://service-test.listings.example/ListingProvider/" ;			
		}
		try {
			String coordinates = "" ;
			if ((location != null) && location.hasPosition ()) {
				coordinates = "&lat=" + Double.toString (location.getLatitude ()) + "&lon=" + Double.toString (location.getLongitude ()) ;								
			}
			// Example: searchType 1, query pizza, startIndex 40, resultKind 1 and no location give
			// Search/?q=pizza&start=40&limit=20&type=c&format=json, followed by the key.
			switch (searchType) {
				case 1 :
					String typeFilter = "" ;
					switch (resultKind) {
						case 2 : typeFilter = "&type=p" ; break ;
						case 1 : typeFilter = "&type=c" ; break ;				
						case 3 : typeFilter = "&type=a" ; break ;
						case 4 : typeFilter = "&type=n" ; break ;
					}
					// The query was already URL-encoded by setQuery. The page size here is fixed
					// at 20.
					uriResult = new URI (uriBase + "Search/?q=" + query + "&start=" + Integer.toString (startIndex) + "&limit=" + Integer.toString (20) + typeFilter + coordinates + "&format=json" + "&key=YOUR_LISTING_KEY") ;
					break ;
					
				case 2 :
					uriResult = new URI (uriBase + "Lookup/?id=" + lookupId + "&format=json" + "&key=YOUR_LISTING_KEY") ;
					break ;
					
				case 3 :
					uriResult = new URI (uriBase + "NumberLookup/?number=" + number + "&format=json" + "&key=YOUR_LISTING_KEY") ;
					break ;
					
				case 4 :
					// Category searches reuse query as the category key and send no start or
					// limit.
					uriResult = new URI (uriBase + "Proximity/?category=" + query + coordinates + "&format=json" + "&key=YOUR_LISTING_KEY") ;
					break ;
			}
        } catch (Exception e) {
        	AppLogger.logException ("Build URI Error", e) ;
		}
		return uriResult ;
	}
	
    /**
     * productionMode picks one of two proxy hosts. Unlike buildListingUri, this formats
     * coordinates with the Coordinate string getters and can add a map bounding box. URI errors
     * are logged and give null.
     */
    private URI buildProxyUri (boolean productionMode) {
        URI uriResult = null ;
        try {
        	String uriBase = null ;
        	if (productionMode) {
  				uriBase = "http://proxy-a.search.example/search.aspx" ;
			} else {
				uriBase = "http://proxy-b.search.example/search.aspx" ;
			}
        	int resultSize = 20 ;
        	String coordinates = "" ;
        	if ((location != null) && location.hasPosition ()) {
				coordinates = "&lat=" + location.getLatitudeString () + "&lon=" + location.getLongitudeString () ;				
        	}
			if (mapBounds != null) {
				coordinates +="&swlat=" + String.valueOf (mapBounds.getSouthWestCorner ().getLatitude ()) + "&swlon=" + String.valueOf (mapBounds.getSouthWestCorner ().getLongitude ()) +
					"&nelat=" + String.valueOf (mapBounds.getNorthEastCorner ().getLatitude ()) + "&nelon=" + String.valueOf (mapBounds.getNorthEastCorner ().getLongitude ()) ;			
				// Example: with bounds set, a category search becomes
				// ?cmd=p&category=hotel&limit=50 followed by lat, lon, swlat, swlon, nelat and
				// nelon. Without bounds the limit is 20.
				resultSize = 50 ;
			}
			switch (searchType) {
				case 1 :
					String typeFilter = "" ;
					switch (resultKind) {
						case 2 : typeFilter = "&type=p" ; break ;
						case 1 : typeFilter = "&type=c" ; break ;				
						case 3 : typeFilter = "&type=a" ; break ;
						case 4 : typeFilter = "&type=n" ; break ;
					}
		            uriResult =  new URI (uriBase + "?cmd=q&q="+query+"&start="+Integer.toString(startIndex)+"&limit="+Integer.toString(resultSize) + typeFilter + coordinates) ;
		            break ;
					
				case 2 : 
		            uriResult =  new URI (uriBase + "?cmd=l&id="+lookupId) ;
		            break ;
					
				case 3 :
		            uriResult =  new URI (uriBase + "?cmd=n&number="+number) ;
		            break ;
					
				case 4 : 
		            uriResult =  new URI (uriBase + "?cmd=p&category="+query+"&limit="+Integer.toString(resultSize) + coordinates) ;
		            break ;		        
			}
        } catch (Exception e) {
        	AppLogger.logException ("Build URI Error", e) ;
		}
        return uriResult ;
    }

	/**
	 * Service types 2 and 3 both give buildProxyUri(true). Type 1 gives the listing URI on its
	 * test host and type 0 on its production host. Any other value returns null.
	 */
	private URI buildUri (byte serviceType) {
		
		switch (serviceType) {
			case 2 :
				return buildProxyUri (true) ;
			
			case 3 :
				return buildProxyUri (true) ;
				
			case 1 :
				return buildListingUri (true) ;
				
			case 0 :
				return buildListingUri (false) ;
		}
		return null ;
	}

    /**
     * Decodes as UTF-8. If decoding throws, the failure is logged and the input is returned
     * unchanged.
     */
    public static String decodeUrlString (String str) {
    	
    	String result = str ;
        try {
	    	result = URLDecoder.decode (str,"UTF-8");
        } catch (Exception e) {
        	AppLogger.logException ("URLDecodeString (" + str + ")", e) ;
		}
        return result ;
    }
	
	/**
	 * searchType becomes 1, not the field's initial 0. loadMapImage, imageWidth and proximitySearch
	 * are kept and apply to the next search.
	 */
	public void reset () {
		
		query = number = lookupId = null ;
		searchType = 1 ;
		resultKind = 0 ;
		categoryCode = -1 ;
		location = null ;
		mapBounds = null ;
		startIndex = 0 ;
	}
	
	public SearchResponse search () {
		
		SearchResponse response = new SearchResponse () ;
		response.setSettings (this) ;
		
		// Without the required parameter no request is sent and the logged statistics stay in
		// place.
		if (hasRequiredParam ()) {
			String statisticsJson = takeStatisticsJson () ;
			fetchToResponse ((byte) 2, response, statisticsJson) ;
			// If the first reply was not parsed because of an error, a null body or an exception,
			// service type 3 is tried with the same statistics JSON into the same response.
			if (!response.isParsed ()) {
				fetchToResponse ((byte) 3, response, statisticsJson) ;
			}
		} else {
			response.setError ("Ugyldige s\u00f8keparametere til s\u00f8k.") ;
		}
		return response ;
	}
	
	public ContactResult searchForResult () {
		
		Context appContext = Application1881.getAppContext () ;
		ContactResult searchResult = new ContactResult () ;
		
		if (hasRequiredParam ()) {
			fetchToResult ((byte) 2, appContext, searchResult) ;
			// This fallback checks isSuccessful rather than isParsed, and no statistics are sent
			// on this path.
			if (!searchResult.isSuccessful()) {
				fetchToResult ((byte) 3, appContext, searchResult) ;
			}
		} else {
			searchResult.setError ("Ugyldige s\u00f8keparametere til s\u00f8k.") ;
		}
		return searchResult ;
	}
	
	public void setProximitySearch (boolean proximitySearch) {
		
		this.proximitySearch = proximitySearch ;
	}
	
	/**
	 * Returns the text shown for the current search: the query, lookup id or number for types 1 to
	 * 3, or a localized category name for type 4. act is used only for type 4. Anything unmatched
	 * gives "-", and each '+' is shown as a space because the stored values are the encoded forms.
	 * Example: setCategory(1) makes the label the lblCoffea string.
	 */
	public String getCategoryLabel (Activity act) {
		
		String result = null ;
		switch (searchType) {
			case 1 :
				result = query ;
				break ;
				
			case 2 : 
				result = lookupId ;
				break ;
				
			case 3 :
				result = number ;
				break ;
				
			case 4 :
				
				Resources res = act.getResources () ;
				
				switch (categoryCode) {
					case 5 :
						result = res.getString (R.string.lblGasStation) ;
						break ;
					case 4 :
						result = res.getString (R.string.lblHotel) ;
						break ;
					case 2 :
						result = res.getString (R.string.lblPub) ;
						break ;
					case 1 :
						result = res.getString (R.string.lblCoffea) ;
						break ;
					case 3 :
						result = res.getString (R.string.lblCulture) ;
						break ;
					case 0 :
						result = res.getString (R.string.lblRestaurant) ;
						break ;					
				}
				break ;
		}
		if (result == null) {
			result = "-" ;
		}
		return result.replace ('+', ' ') ;
	}

	public byte getSearchType () {
		
		return searchType ;
	}

	public boolean hasRequiredParam () {
		
		switch (searchType) {
			// Search text is required for listing and category searches.
			case 1 :
			case 4 :
				return query != null ;
			
			// Lookup id is required to locate the record.
			case 2 :
				return lookupId != null ;
			
			// Phone number is required to locate the record.
			case 3 :
				return number != null ;
			
			default :
		}
		return false ;
	}

	public void setMapBounds (BoundingBox mapBounds) {
		
		this.mapBounds = mapBounds;
	}

	/**
	 * Returns whether an id was given. The id is stored without trimming or encoding and goes into
	 * lookup URIs as is.
	 */
	public boolean setLookupId(String lookupId) {
		
		this.lookupId = lookupId;
		return lookupId != null ;
	}

	/**
	 * Stores a new Coordinate built from the argument, not the caller's instance.
	 */
	public void setLocation (Coordinate location) {
		
		this.location = new Coordinate (location) ;
	}
	
	public void setLoadMapImage (boolean loadMapImage) {
		
		this.loadMapImage = loadMapImage ;
	}

	public void setImageWidth (int imageWidth) {
		
		this.imageWidth = imageWidth ;
	}

	/**
	 * Also switches to a category search (searchType 4, resultKind 4). Example: code 2 sets query
	 * to "bar". An unknown code still changes type, kind and categoryCode but returns early and
	 * leaves query as it was, so hasRequiredParam then depends on whatever query was there before.
	 */
	public void setCategory (byte categoryCode) {
		
		this.categoryCode = categoryCode ;
		setSearchType ((byte) 4) ;
		setResultKind ((byte) 4) ;
		String sKey = null ;
		switch (categoryCode) {
			case 5 :
				sKey = "gasstation" ;
				break ;
			case 4 :
				sKey = "hotel" ;
				break ;
			case 2 :
				sKey = "bar" ;
				break ;
			case 1 :
				sKey = "cafe" ;
				break ;
			case 3 :
				sKey = "culture" ;
				break ;
			case 0 :
				sKey = "restaurant" ;					
				break ;
			default :
				return ;
		}
		query = sKey ;
	}
	
	@Override
	public String toString () {
		String sLabel = null ;
		switch (searchType) {
			case 1 :
			case 4 :
				sLabel = query ;
				break ;
			case 2 :
				sLabel = lookupId ;
				break ;
			case 3 : 
				sLabel = number ;
				break ;
		}		
		return sLabel;
	}

	public void setResultKind (byte resultKind) {
		
		this.resultKind = resultKind ;
	}

	/**
	 * Trims the number, checks it with PhoneNumber.isValidPhoneNumber, then stores it URL-encoded.
	 * Null or invalid input clears the field and returns false.
	 */
	public boolean setNumber (String phoneNum) {
		
		this.number = phoneNum ;
		if (this.number != null) {
			this.number = this.number.trim () ;
			if (PhoneNumber.isValidPhoneNumber (this.number)) {
				this.number = AndroidUtils.encodeUri (this.number) ;
				return true ;
			}
		}
		this.number = null ;
		return false ;
	}

	/**
	 * The offset sent as start in text searches. It is not checked, and the method returns true
	 * for any value.
	 */
	public boolean setStartIndex (int startIndex) {
		
		this.startIndex = startIndex ;
		return true ;
	}

	/**
	 * Trims and URL-encodes the text. Null, or text that is empty after trimming such as "   ",
	 * clears the query and returns false, which makes hasRequiredParam fail for types 1 and 4.
	 */
	public boolean setQuery (String query) {
		
		this.query = query ;
		if (this.query != null) {
			this.query = this.query.trim () ;
			if (this.query.length () > 0) {
				this.query = AndroidUtils.encodeUri (this.query) ;
				return true ;
			}
		}
		this.query = null ;
		return false ;
	}
	
	public void setSearchType (byte searchType) {
		
		this.searchType = searchType ;
	}
}
