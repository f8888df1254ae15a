package no.pelrirel.webatlas.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable pair of doubles that can be passed in a Parcel.
 */
public class Point2D implements Parcelable {
    public static final Parcelable.Creator<Point2D> CREATOR = new Parcelable.Creator<Point2D>() {
        public Point2D createFromParcel(Parcel in) {
            return new Point2D(in);
        }

        public Point2D[] newArray(int size) {
            return new Point2D[size];
        }
    };
    private final double x;
    private final double y;

    /**
     * Construct a 2D point
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public Point2D(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads x then y, the order writeToParcel writes them.
     */
    public Point2D(Parcel in)
    {
        x = in.readDouble();
        y = in.readDouble();
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Checks if two points are equal by checking if the x's and y's are equal
     * @param o the other object
     * @return true if x and y are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ( o == null || Point2D.class != o.getClass()) {
            return false;
        }

        Point2D point2D = (Point2D) o;

        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0. This matches hashCode,
        // which hashes the raw bits.
        if (Double.compare(point2D.x, x) != 0) {
            return false;
        }
        if (Double.compare(point2D.y, y) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds each value's 64 bits into 32 and combines them with 31, so equal points give equal
        // hashes.
        long temp = Double.doubleToLongBits(x);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "X: " + x + " Y: " + y;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeDouble(x);
        dest.writeDouble(y);
    }
}
