/*
 * Immutable map coordinate that keeps the easting and northing in their own coordinate system and,
 * derived once at construction, the matching latitude and longitude. It can be rebuilt from an
 * Android parcel and converted to another system on demand.
 */
package no.pelrirel.webatlas.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class GeoPoint implements Parcelable {

	private final double easting;
	private final double northing;
	private final CoordinateSystem projection;
	
	private final double latitude;
	private final double longitude;
	
	public GeoPoint(final double easting, final double northing,
			final CoordinateSystem projection) {
		this.easting = easting;
		this.northing = northing;
		this.projection = projection;

		// In EPSG4326 the easting is the longitude and the northing the latitude, so no conversion
		// is needed; an Unspecified point gets zero latitude and longitude.
		if (projection == CoordinateSystem.EPSG4326) {
			latitude = northing;
			longitude = easting;
		} else if(projection == CoordinateSystem.Unspecified) {
			latitude = 0f;
			longitude = 0f;
		} else {
			GeoPoint latlng = CrsConverter.convert(easting, northing, projection, CoordinateSystem.EPSG4326);
			latitude = latlng.getLatitude();
			longitude = latlng.getLongitude();
		}	
	}
	
	/**
	 * Fields must be read in the same order writeToParcel writes them: easting, northing,
	 * projection, latitude, longitude.
	 */
	public GeoPoint(final Parcel in) {
		this.easting = in.readDouble();
		this.northing = in.readDouble();
		this.projection = (CoordinateSystem) in.readSerializable();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public double getEasting() {
		return easting;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getNorthing() {
		return northing;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public GeoPoint convertTo(final CoordinateSystem system) {
		return CrsConverter.convert(easting, northing, projection, system);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		// Only the stored easting, northing and system are compared, since latitude and longitude
		// follow from them; Double.compare treats NaN as equal to itself and 0.0 as different from
		// -0.0.
		if (o == null || GeoPoint.class != o.getClass())
			return false;

		final GeoPoint geoPoint = (GeoPoint) o;
		if (Double.compare(geoPoint.easting, easting) != 0)
			return false;
		if (Double.compare(geoPoint.northing, northing) != 0)
			return false;
		return projection == geoPoint.projection;

	}

	@Override
	public int hashCode() {
		long temp = Double.doubleToLongBits(easting);
		int result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(northing);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		// Requires a non-null projection, otherwise this throws a NullPointerException.
		result = 31 * result + projection.hashCode();
		return result;
	}

	@Override
	public String toString() {
		if (projection == CoordinateSystem.EPSG4326) {
			// Prints latitude first, e.g. easting 10.75 and northing 59.91 give 59.91000° N
			// 10.75000° E; the decimal separator follows the default locale.
			DecimalFormat format = new DecimalFormat("0.00000");
			return format.format(northing) + "\u00b0 N " + format.format(easting) + "\u00b0 E";
		}
		return "East: " + easting + " North: " + northing;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeDouble(easting);
		dest.writeDouble(northing);
		dest.writeSerializable(projection);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {

		@Override
		public GeoPoint createFromParcel(final Parcel in) {
			return new GeoPoint(in);
		}

		@Override
		public GeoPoint[] newArray(final int size) {
			return new GeoPoint[size];
		}
	};
}
