/*
 * Pairs a name with a cost parsed from a route's cost lists. It is Parcelable by writing the name
 * and then the cost, and reading them back in that order. Both values are set only at construction
 * or from a parcel, since the class has no setters.
 */
package app.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteCost implements Parcelable {

    private double cost;
    private String name;

    public RouteCost(String name, double cost) {
        this.name = name;
        this.cost = cost;
    }

    private RouteCost(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order must match writeToParcel: name first, then cost.
     */
    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.cost = in.readDouble();
    }

    public double getCost() {
        return cost;
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<RouteCost> CREATOR
            = new Parcelable.Creator<RouteCost>() {
        @Override
        public RouteCost createFromParcel(Parcel in) {
            return new RouteCost(in);
        }

        @Override
        public RouteCost[] newArray(int size) {
            return new RouteCost[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeDouble(cost);
    }
}
