/*
 * Stores a latitude and longitude in decimal degrees, plus a flag saying a position was set. It
 * formats them as decimal strings or as degrees, minutes and seconds. The no-argument constructor
 * leaves the flag false, copyFrom copies it as it is, and every other setter path sets it.
 */
package app.contact;

import java.io.Serializable;

import no.pelrirel.webatlas.android.GeoPoint;

import org.json.JSONObject;

import app.util.AppLogger;

public class Coordinate implements Serializable
{
    private double latitude = 0.0;
    private double longitude = 0.0;
    private boolean isSet = false;

    public Coordinate() {}

    public Coordinate(Coordinate coordinate) {
        copyFrom(coordinate);
    }

    public Coordinate(GeoPoint coordinate) {
        setLatLon(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * Integer inputs are micro-degrees: 59913000 becomes 59.913.
     */
    public Coordinate(int latitude, int longitude) {
        setMicroDegrees(latitude, longitude);
    }

    public Coordinate(double latitude, double longitude) {
        setLatLon(latitude, longitude);
    }

    /**
     * Rounds to whole seconds first and works on the absolute value, so the output carries no
     * sign. For example, 59.5 gives 214200 seconds, then 59 degrees with 1800 seconds left over,
     * which is 30 minutes and 0 seconds, shown as 59°30'0''.
     */
    private String formatDms(double decimalDegrees) {
        int decimalSeconds = (int) Math.round(Math.abs(decimalDegrees * 3600));
        int degrees = decimalSeconds / 3600;
        int remaining = decimalSeconds % 3600;
        int minutes = remaining / 60;
        int seconds = remaining % 60;

        return Integer.toString(degrees) + "°" + Integer.toString(minutes) + "'" + Integer.toString(seconds) + "''";
    }


    private void setMicroDegrees(int latitude, int longitude) {
        this.latitude = (double)latitude / 1000000;
        this.longitude = (double)longitude / 1000000;

        isSet = true;
    }


    public double getLatitude() {
        return latitude;
    }


    public String getLatitudeString() {
        return Double.toString(latitude);
    }


    public double getLongitude() {
        return longitude;
    }


    public String getLongitudeString() {
        return Double.toString(longitude);
    }


    public String getLatitudeDms() {
        return formatDms(latitude);
    }


    public String getLongitudeDms() {
        return formatDms(longitude);
    }


    public boolean hasPosition() {
        return isSet;
    }


    /**
     * A missing Lat or Lon defaults to 0.0 and the position still counts as set, so an empty
     * object reads as 0,0 and returns true.
     */
    public boolean readFromJson(JSONObject json) {
        boolean success = false;

        try {
            double latitude = json.optDouble("Lat", 0.0);
            double longitude = json.optDouble("Lon", 0.0);

            setLatLon(latitude, longitude);

            success = true;
        } catch (Exception ex) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881Coordinate) ", ex);
            success = false;
        }

        return success;
    }


    /**
     * Dereferences the source, so it must not be null. The flag is copied, so copying an unset
     * coordinate leaves this one unset.
     */
    public void copyFrom(Coordinate coordinate) {
        latitude = coordinate.latitude;
        longitude = coordinate.longitude;
        isSet = coordinate.isSet;
    }


    public void setLatLon(double lat, double lon) {
        latitude = lat;
        longitude = lon;
        isSet = true;
    }


    @Override
    public String toString() {
        if (isSet)
            return "Lat:" + latitude + ", " + "Lon:" + longitude;
        else
            return "No position";
    }

}
