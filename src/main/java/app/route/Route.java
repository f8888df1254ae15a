/*
 * Holds one route result: a debug message, a bounding box, overall costs and a list of guidance
 * points, each with its own steps. Display texts for distance, duration and toll are derived on
 * demand from the points. Distance and time are taken from the last point, while tolls are summed
 * over every step. The class is Parcelable, so writeToParcel and the private Parcel constructor
 * must keep the same field order.
 */
package app.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Route implements Parcelable {

    private String debugMessage;
    private double maxX;
    private double maxY;
    private double minX;
    private double minY;
    /**
     * Only set and written to or read from the parcel in this class; nothing else here reads it.
     */
    private List<RouteCost> costs = new ArrayList<>();
    private List<RouteGuidance> points = new ArrayList<>();

    public Route() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: maxX, then minX, then maxY,
     * then minY. A mismatch would shift every later value.
     */
    private Route(Parcel in) {
        debugMessage = in.readString();
        maxX = in.readDouble();
        minX = in.readDouble();
        maxY = in.readDouble();
        minY = in.readDouble();
        in.readTypedList(costs, RouteCost.CREATOR);
        in.readTypedList(points, RouteGuidance.CREATOR);
    }

    public static final Parcelable.Creator<Route> CREATOR
            = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    /**
     * Returns the car distance of the last point rather than a sum over all points; it is 0 for a
     * null or empty list.
     */
    private double getTotalDistance() {
        double totalDistance = 0;
        if (points != null && points.size() > 0) {
            totalDistance = points.get(points.size() - 1).getCarDistance();
        }
        return totalDistance;
    }

    public String getDistanceText() {
        String total;
        double d = getTotalDistance();
        // Values under 1 are shown in meters, so d is read as kilometers: 0.4567 rounds to "457
        // meter", while 3.5 gives "3.50 Km". Locale.ROOT keeps a dot as the decimal separator.
        if (d < 1) {
            int meter = (int) Math.round(d * 1000);
            total = String.format(Locale.ROOT, "%d meter", meter);
        } else {
            total = String.format(Locale.ROOT, "%1.2f Km", getTotalDistance());
        }
        return total;
    }

    /**
     * Takes the travel time of the last point, rounded to whole minutes; it is 0 for a null or
     * empty list.
     */
    private int getTotalTimeMinutes() {
        double totalTimeMinutes = 0;
        if (points != null && points.size() > 0) {
            totalTimeMinutes = points.get(points.size() - 1).getTravelTime();
        }
        return (int) Math.round(totalTimeMinutes);
    }

    public CharSequence getDurationText() {
        int totalTimeMinutes = getTotalTimeMinutes();
        // Splits the minutes into hours and remainder: 135 gives 2 and 15, shown as "2 timer og 15
        // minutter". 60 gives "1 time" and 0 gives "0 minutter"; the singular word is used only
        // for exactly 1.
        int hours = totalTimeMinutes / 60;
        totalTimeMinutes = totalTimeMinutes % 60;
        String txt;
        if (hours > 0 && totalTimeMinutes == 0) {
            txt = hours + (hours == 1 ? " time" : " timer");
        } else if (hours > 0 && totalTimeMinutes > 0) {
            txt = hours + (hours == 1 ? " time og " : " timer og ") + totalTimeMinutes + (totalTimeMinutes == 1 ? " minutt" : " minutter");
        } else {
            txt = totalTimeMinutes + (totalTimeMinutes == 1 ? " minutt" : " minutter");
        }
        return txt;
    }

    /**
     * Adds the car or truck toll of every step of every point and rounds once at the end, so 12.4
     * plus 12.4 gives 25 rather than 24.
     */
    private int sumCost(boolean car) {
        double totalCost = 0;
        if (points != null) {
            for (RouteGuidance guidance : points) {
                List<RouteStep> steps = guidance.getInstructions();
                if (steps != null) {
                    for (RouteStep step : steps) {
                        if (car)
                            totalCost += step.getTollValueCar();
                        else
                            totalCost += step.getTollValueTruck();
                    }
                }
            }
        }
        return (int) Math.round(totalCost);
    }

    public CharSequence getCarCostText() {
        int carTotalCost = sumCost(true);
        return "Bil " + carTotalCost + " NOK";
    }

    public CharSequence getTruckCostText() {
        int truckTotalCost = sumCost(false);
        return "Lastebil " + truckTotalCost + " NOK";
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public List<RouteGuidance> getPoints() {
        return points;
    }

    public void setDebugMessage(String debugMessage) {
        this.debugMessage = debugMessage;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setCosts(List<RouteCost> costs) {
        this.costs = costs;
    }

    public void setPoints(List<RouteGuidance> points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(debugMessage);
        out.writeDouble(maxX);
        out.writeDouble(minX);
        out.writeDouble(maxY);
        out.writeDouble(minY);
        // These typed lists must be read back with the matching CREATORs and in this same order.
        out.writeTypedList(costs);
        out.writeTypedList(points);
    }
}
