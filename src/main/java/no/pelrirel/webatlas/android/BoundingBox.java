/*
 * Stores a rectangle as a north-east and a south-west GeoPoint and passes it between Android
 * components as a Parcelable. The point-based constructor converts both corners to EPSG:4326. The
 * Parcel constructor reads the corners back exactly as writeToParcel wrote them, north-east first.
 * Equality and hashing both depend on the two corners together.
 */
package no.pelrirel.webatlas.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines a geographical rectangle by its North-East and South-West corner which define its diagonal.
 */
public class BoundingBox implements Parcelable {
    private final GeoPoint northEastCorner;
    private final GeoPoint southWestCorner;

    /**
     * Reads the corners in the same order that writeToParcel writes them. No conversion is done
     * here, so the corners keep whatever system they were written in.
     */
    public BoundingBox(Parcel in) {
        northEastCorner = in.readParcelable(GeoPoint.class.getClassLoader());
        southWestCorner = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    public BoundingBox(GeoPoint northEastCorner, GeoPoint southWestCorner) {
        // Ensure that all coordinates are in EPSG:4326
        CoordinateSystem epsg4326 = CoordinateSystem.EPSG4326;
        // Corners are neither swapped nor checked, so callers must pass them in their named roles.
        // A null corner fails here on the convertTo call.
        this.northEastCorner = northEastCorner.convertTo(epsg4326);
        this.southWestCorner = southWestCorner.convertTo(epsg4326);
    }

    /**
     * @return the northEastCorner
     */
    public GeoPoint getNorthEastCorner() {
        return northEastCorner;
    }

    /**
     * @return the southWestCorner
     */
    public GeoPoint getSouthWestCorner() {
        return southWestCorner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing exact classes means an instance of a subclass never equals a plain
        // BoundingBox.
        if (o == null || BoundingBox.class != o.getClass())
            return false;

        BoundingBox bb = (BoundingBox) o;

        if (!this.northEastCorner.equals(bb.northEastCorner))
            return false;
        if (!this.southWestCorner.equals(bb.southWestCorner))
            return false;

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = northEastCorner.hashCode();
        // Combines both corner hashes with the usual multiplier 31, so two boxes that are equal by
        // equals get the same hash.
        result = result * 31 + southWestCorner.hashCode();

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "WABoundingBox{" + "northEastCorner=" + northEastCorner + ", southWestCorner=" + southWestCorner + '}';
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(northEastCorner, 0);
        parcel.writeParcelable(southWestCorner, 0);
    }

    public static final Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel parcel) {
            return new BoundingBox(parcel);
        }

        @Override
        public BoundingBox[] newArray(int i) {
            return new BoundingBox[i];
        }
    };

}
