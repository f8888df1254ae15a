/*
 * Represents one guidance instruction of a route: its type, name and road, plus values specific to
 * each type. These are turn angle, roundabout exit, terminal index, ferry enter/exit, and car and
 * truck toll with currency and name. RouteService creates each step with type, name and road, then
 * fills the rest through the setters, and Route sums the toll values. Because the class is
 * Parcelable, writeToParcel and readFromParcel must list the eleven fields in the same order.
 */
package app.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteStep implements Parcelable {

    /**
     * Sent through the parcel as a Serializable and cast back to InstructionType on read.
     */
    private InstructionType type;
    private String name = "";
    private String route = "";
    /**
     * Here and in the next two fields, MAX_VALUE marks a value that was not given. Callers must
     * test for it before using the number; for example, an exitNumber of Integer.MAX_VALUE means
     * no exit was read.
     */
    private double turnAngle = Double.MAX_VALUE;
    private int exitNumber = Integer.MAX_VALUE;
    private int terminalIndex = Integer.MAX_VALUE;
    /**
     * Stays zero unless a ferry entry sets it from EnterExit.
     */
    private int enterExit = 0;
    /**
     * Tolls default to zero, so Route.sumCost can add every step whether or not it is a toll.
     */
    private double tollValueCar = 0;
    private double tollValueTruck = 0;
    private String tollCurrency = "";
    private String tollName = "";

    /**
     * The road argument is stored in the route field, and every other field keeps its default
     * until a setter changes it.
     */
    public RouteStep(InstructionType type, String name, String road) {
        this.type = type;
        this.name = name;
        this.route = road;
    }

    private RouteStep(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads type, name, route, turnAngle, exitNumber, terminalIndex, the ferry flag and the toll
     * values in writeToParcel's order.
     */
    private void readFromParcel(Parcel in) {
        this.type = (InstructionType) in.readSerializable();
        this.name = in.readString();
        this.route = in.readString();
        this.turnAngle = in.readDouble();
        this.exitNumber = in.readInt();
        this.terminalIndex = in.readInt();
        this.enterExit = in.readInt();
        this.tollValueCar = in.readDouble();
        this.tollValueTruck = in.readDouble();
        this.tollCurrency = in.readString();
        this.tollName = in.readString();
    }

    public int getEnterExit() {
        return enterExit;
    }

    public int getExitNumber() {
        return exitNumber;
    }

    public String getName() {
        return name;
    }

    public String getRoute() {
        return route;
    }

    public static final Parcelable.Creator<RouteStep> CREATOR
            = new Parcelable.Creator<RouteStep>() {
        @Override
        public RouteStep createFromParcel(Parcel in) {
            return new RouteStep(in);
        }

        @Override
        public RouteStep[] newArray(int size) {
            return new RouteStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTerminalIndex() {
        return terminalIndex;
    }

    public String getTollName() {
        return tollName;
    }

    public double getTollValueCar() {
        return tollValueCar;
    }

    public String getTollCurrency() {
        return tollCurrency;
    }

    public double getTollValueTruck() {
        return tollValueTruck;
    }

    public double getTurnAngle() {
        return turnAngle;
    }

    public InstructionType getType() {
        return type;
    }

    public void setEnterExit(int enterExit) {
        this.enterExit = enterExit;
    }

    public void setExitNumber(int exitNumber) {
        this.exitNumber = exitNumber;
    }

    public void setTerminalIndex(int terminalIndex) {
        this.terminalIndex = terminalIndex;
    }

    public void setTollName(String tollName) {
        this.tollName = tollName;
    }

    public void setTollValueCar(double tollValueCar) {
        this.tollValueCar = tollValueCar;
    }

    public void setTollCurrency(String tollCurrency) {
        this.tollCurrency = tollCurrency;
    }

    public void setTollValueTruck(double tollValueTruck) {
        this.tollValueTruck = tollValueTruck;
    }

    public void setTurnAngle(double turnAngle) {
        this.turnAngle = turnAngle;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(type);
        out.writeString(name);
        out.writeString(route);
        out.writeDouble(turnAngle);
        out.writeInt(exitNumber);
        out.writeInt(terminalIndex);
        out.writeInt(enterExit);
        out.writeDouble(tollValueCar);
        out.writeDouble(tollValueTruck);
        out.writeString(tollCurrency);
        out.writeString(tollName);
    }
}
