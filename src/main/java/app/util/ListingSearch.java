/*
 * Queries an online listing service for a phone number, optionally with a coordinate, and parses
 * the reply into a SearchResult. setNumber must succeed before performSearch; otherwise
 * performSearch returns a result carrying an error instead of making a request.
 */
package app.util;

import app.contact.Coordinate;
import app.contact.PhoneNumber;

import e.a.a.search.SearchResult;

import java.net.URI;

public class ListingSearch {

	private String number = null;

	private Coordinate coordinate = null;

	private URI buildUri(boolean isTest) {
		String apiurl = "https" + (isTest ? "://service-test" : "://service") + ".listings.example/ListingProvider/";
		URI uri;

		try {
			String coordinates = "";
			if (coordinate != null && coordinate.hasPosition()){
				coordinates = "&lat=" + Double.toString(coordinate.getLatitude()) + "&lon=" + Double.toString(coordinate.getLongitude());
			}
			// number was already trimmed and URI-encoded by setNumber; lat and lon appear only
			// when the coordinate has a position.
			uri = new URI(apiurl + "Hijack/" + "?number=" + number + coordinates + "&format=json&key=YOUR_API_KEY");
		} catch (Exception ex) {
			uri = null;
			AppLogger.logException("Build URI Error", ex);
		}

		return uri;
	}

	public SearchResult performSearch() {
		SearchResult result = new SearchResult();

		if (hasNumber()) {
			try {
				// A null response, like a missing number, yields the invalid-parameters error,
				// while an exception becomes a communication error that includes its text.
				String response = AndroidUtils.httpGetString(buildUri(false));

				if (response != null) {
					result.parse(response);
				} else {
					result.setError("Ugyldige søkeparametere til søk.");
				}

			} catch (Exception ex) {
				result.setError("Feil under kommunikasjon med server: " + ex.toString());
			}

		} else {
			result.setError("Ugyldige søkeparametere til søk.");
		}

		return result;
	}

	public boolean hasNumber() {
		return this.number != null;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public boolean setNumber(String number) {
		this.number = number;
		if(this.number != null) {
			this.number = this.number.trim();
		}

		if (this.number != null && PhoneNumber.isValidPhoneNumber(this.number)){
			// encode the number for use in the request URI
			this.number = AndroidUtils.encodeUri(this.number);
			return true;
		} else {
			// A null or invalid number clears any earlier one, so hasNumber() turns false.
			this.number = null;
			return false;
		}
	}

}
