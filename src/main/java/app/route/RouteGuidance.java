/*
 * Turns a route's cost summaries and turn-by-turn steps into one instruction text, a turn
 * direction and totals for distance and time. getInstructionText first scans every step through
 * updateInstructionState. That scan stores the last seen road names, toll data, ferry state,
 * junction angle, roundabout exit, terminal index and instruction type in fields, and the text is
 * then built from them in a fixed priority. getTurnDirection reads the same fields, so it reflects
 * only what the latest getInstructionText call found. Only position, summaries and steps travel
 * through a Parcel; the derived fields are rebuilt on the next text request.
 */
package app.route;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.contact.Coordinate;
import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

// This class sums up what instructions the user should be presented when choosing direction
public class RouteGuidance implements Parcelable {
    /**
     * Used only to resolve string resources in getInstructionText.
     */
    private final Context context;
    private List<RouteCost> summaries;    // a list of properties like 'distance-car' and 'time'
    private List<RouteStep> instructions; // a list of individual turn-by-turn instructions
    private double longitude;
    private double latitude;
    /**
     * Integer.MAX_VALUE marks roundaboutExit and terminalType as not yet seen; junctionAngle
     * starts at 0, which reads as going straight.
     */
    private int roundaboutExit = Integer.MAX_VALUE;
    private int terminalType = Integer.MAX_VALUE;
    private double junctionAngle;
    /**
     * 0 selects the ferry connection text, and any other value selects the drive-off text.
     */
    private int ferryState = 0;
    private ArrayList<String> roadNames;
    private String tollBoothName = "";
    private String tollCurrency = "";
    private Double tollAmount = 0.0;
    private InstructionType currentInstruction;

    public RouteGuidance(final Context context) {
        this.context = context;
        summaries = new ArrayList<>();
        instructions = new ArrayList<>();
        roadNames = new ArrayList<>();
    }

    /**
     * A guidance read back from a parcel builds its text with the application context.
     */
    private RouteGuidance(final Parcel in) {
        // Chaining to the public constructor creates the empty lists that readTypedList fills
        // below. Fields are read in exactly the order writeToParcel writes them: longitude,
        // latitude, summaries, instructions.
        this(Application1881.getAppContext());
        longitude = in.readDouble();
        latitude = in.readDouble();
        in.readTypedList(summaries, RouteCost.CREATOR);
        in.readTypedList(instructions, RouteStep.CREATOR);
    }

    public static final Parcelable.Creator<RouteGuidance> CREATOR
            = new Parcelable.Creator<RouteGuidance>() {
        @Override
        public RouteGuidance createFromParcel(final Parcel in) {
            return new RouteGuidance(in);
        }

        @Override
        public RouteGuidance[] newArray(final int size) {
            return new RouteGuidance[size];
        }
    };

    /**
     * Walks the steps in order, so each later step overwrites what earlier ones set and the last
     * matching step wins. Fields are never reset, so values from a previous call or an earlier
     * step list persist. A road step replaces roadNames with its non-empty route and then its
     * name. Junction, roundabout and terminal steps count only when their value is not the
     * MAX_VALUE sentinel, and toll data changes only when the step names a toll booth.
     */
    private void updateInstructionState() {
        for (final RouteStep step : instructions) {
            if (step.getType() == InstructionType.INFO_ROAD) {
                roadNames = new ArrayList<>();
                if (!step.getRoute().equals("")) roadNames.add(step.getRoute());
                if (!step.getName().equals("")) roadNames.add(step.getName());
            }

            if (step.getType() == InstructionType.INFO_CAMERA) currentInstruction = InstructionType.INFO_CAMERA;

            if (step.getType() == InstructionType.INFO_TOLL) {
                currentInstruction = InstructionType.INFO_TOLL;
                if (!step.getTollName().equals("")) {
                    tollBoothName = step.getTollName();
                    tollCurrency = step.getTollCurrency();
                    tollAmount = step.getTollValueCar();
                }
            }
            if (step.getType() == InstructionType.INFO_UTURN) currentInstruction = InstructionType.INFO_UTURN;
            if (step.getType() == InstructionType.INFO_FERRY) {
                ferryState = step.getEnterExit();
                currentInstruction = InstructionType.INFO_FERRY;
            }
            if (step.getType() == InstructionType.INFO_JUNCTION && step.getTurnAngle() != Double.MAX_VALUE) {
                junctionAngle = step.getTurnAngle();
                currentInstruction = InstructionType.INFO_JUNCTION;
            }
            if (step.getType() == InstructionType.INFO_ROUNDABOUT && step.getExitNumber() != Integer.MAX_VALUE) {
                roundaboutExit = step.getExitNumber();
                currentInstruction = InstructionType.INFO_ROUNDABOUT;
            }
            if (step.getType() == InstructionType.INFO_TERMINAL && step.getTerminalIndex() != Integer.MAX_VALUE) {
                terminalType = step.getTerminalIndex();
                currentInstruction = InstructionType.INFO_TERMINAL;
            }
        }
    }

    public Coordinate getPosition() {
        // Coordinate takes latitude first, the reverse of the field and parcel order.
        return new Coordinate(latitude, longitude);
    }

    public double getCarDistance() {
        double distance = 0.0;
        for (final RouteCost s : summaries) {
            // Only entries named "distance-car" count, each divided by 1000, so costs 12000 and
            // 500 give 12.5.
            if (s.getName().equals("distance-car")) distance += s.getCost() / 1000.0;
        }
        return distance;
    }

    public double getTravelTime() {
        double travelTime = 0.0;
        for (final RouteCost s : summaries) {
            // Sums every "time" entry unscaled; an empty summary list gives 0.0.
            if (s.getName().equals("time")) {
                travelTime += s.getCost();
            }
        }
        return travelTime;
    }

    /**
     * Depends on currentInstruction, which only updateInstructionState sets, so before the first
     * getInstructionText call it is null and STRAIGHT is returned. Junction angles map by
     * threshold, e.g. -50 gives LEFT and 15 gives SLIGHT_RIGHT. Angles from -10 to 10 fall through
     * to STRAIGHT, as do terminal indices other than 0 and 1.
     */
    public TurnDirection getTurnDirection() {
        if (currentInstruction == InstructionType.INFO_ROUNDABOUT) return TurnDirection.ROUNDABOUT;
        if (currentInstruction == InstructionType.INFO_CAMERA) return TurnDirection.CAMERA;
        if (currentInstruction == InstructionType.INFO_TOLL) return TurnDirection.TOLL;
        if (currentInstruction == InstructionType.INFO_UTURN) return TurnDirection.UTURN;
        if (currentInstruction == InstructionType.INFO_FERRY) return TurnDirection.FERRY;
        if (currentInstruction == InstructionType.INFO_JUNCTION) {
            if (junctionAngle < -100) return TurnDirection.HARD_LEFT;
            if (junctionAngle < -30) return TurnDirection.LEFT;
            if (junctionAngle < -10) return TurnDirection.SLIGHT_LEFT;
            if (junctionAngle > 100) return TurnDirection.HARD_RIGHT;
            if (junctionAngle > 30) return TurnDirection.RIGHT;
            if (junctionAngle > 10) return TurnDirection.SLIGHT_RIGHT;
        }
        if (currentInstruction == InstructionType.INFO_TERMINAL) {
            if (terminalType == 0) return TurnDirection.TERMINAL_START;
            if (terminalType == 1) return TurnDirection.TERMINAL_STOP;
        }
        return TurnDirection.STRAIGHT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInstructionText() {
        final StringBuilder txt = new StringBuilder();
        String saveRoad = "";

        // Must run first, because every branch below reads the fields it refreshes.
        updateInstructionState();

        // Tested on the field, not on currentInstruction, so once any roundabout step has set an
        // exit, the roundabout text wins even if a later step was a toll or a ferry.
        if (roundaboutExit != Integer.MAX_VALUE) {
            txt.append(context.getString(R.string.route_take_turnoff_roundabout, roundaboutExit));
            if (roadNames.size() != 0) txt.append(context.getString(R.string.route_on_to));
        } else if (currentInstruction == InstructionType.INFO_FERRY) {
            if (ferryState == 0) {
                txt.append(context.getString(R.string.route_ferry_connection));
            } else {
                txt.append(context.getString(R.string.route_ferry_drive_off));
                if (roadNames.size() != 0) txt.append(context.getString(R.string.route_on_to));
            }
        } else if (currentInstruction == InstructionType.INFO_CAMERA) {
            txt.append(context.getString(R.string.route_speed_trap));
        } else if (currentInstruction == InstructionType.INFO_TOLL) {
            txt.append(context.getString(R.string.route_toll_booth));
            if (!tollBoothName.equals("")) txt.append(" - ").append(tollBoothName);
            // The amount is truncated by intValue, e.g. 32.7 prints as 32, and is shown only with
            // a currency and a non-zero value.
            if (!tollCurrency.equals("") && tollAmount != 0.0) {
                txt.append(" ").append(tollAmount.intValue()).append(" ").append(tollCurrency);
            }
        } else if (currentInstruction == InstructionType.INFO_UTURN) {
            txt.append(context.getString(R.string.route_turn_around));
        } else if (junctionAngle != Double.MAX_VALUE) {
            // An angle of -50 gets the turn and left texts with no modifier. Below -100 adds the
            // sharp text, and between -30 and -10 (both exclusive) adds the easy text; right turns
            // mirror this.
            if (junctionAngle < -10) {
                txt.append(context.getString(R.string.route_turn));
                if (junctionAngle < -100) txt.append(context.getString(R.string.route_sharp_turn));
                else if (junctionAngle > -30) txt.append(context.getString(R.string.route_easy_turn));
                txt.append(context.getString(R.string.route_left));
                if (roadNames.size() != 0) txt.append(context.getString(R.string.route_in_to));
            } else if (junctionAngle > 10) {
                txt.append(context.getString(R.string.route_turn));
                if (junctionAngle > 100) txt.append(context.getString(R.string.route_sharp_turn));
                else if (junctionAngle < 30) txt.append(context.getString(R.string.route_easy_turn));
                txt.append(context.getString(R.string.route_right));
                if (roadNames.size() != 0) txt.append(context.getString(R.string.route_in_to));
            } else {
                if (roadNames.size() != 0) txt.append(context.getString(R.string.route_continue_on));
                else txt.append(context.getString(R.string.route_continue));
            }
        } else {
            if (roadNames.size() != 0) txt.append(context.getString(R.string.route_continue_in_to));
            else txt.append(context.getString(R.string.route_continue));
        }

        // Joins road names with " / " and writes a name that equals its successor only once:
        // ["A","B"] gives "A / B", while ["A","A"] gives "A".
        if (roadNames.size() != 0) {
            for (int i = 0; i < roadNames.size(); i++) {
                if (i != roadNames.size() - 1) {
                    saveRoad = roadNames.get(i);
                    txt.append(roadNames.get(i).equals(roadNames.get(i + 1)) ? roadNames.get(i) : roadNames.get(i) + " / ");
                } else if (!saveRoad.equals(roadNames.get(i))) txt.append(roadNames.get(i));
            }
        }

        // A start or stop terminal discards the text built above and returns the fixed start or
        // stop string instead.
        if (terminalType == 0) return context.getString(R.string.route_start);
        if (terminalType == 1) return context.getString(R.string.route_stop);
        return txt.toString();
    }

    public List<RouteStep> getInstructions() {
        // Returns the live list, so changes made by callers show up in the next text request.
        return instructions;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here.
     */
    public void setSummaries(final List<RouteCost> summaries) {
        this.summaries = summaries;
    }

    public void setInstructions(final List<RouteStep> instructions) {
        this.instructions = instructions;
    }

    public void setLongitude(final double value) {
        longitude = value;
    }

    public void setLatitude(final double value) {
        latitude = value;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the parcel constructor's read order.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeTypedList(summaries);
        dest.writeTypedList(instructions);
    }
}
