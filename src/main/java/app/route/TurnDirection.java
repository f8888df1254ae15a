/*
 * Maneuver categories returned by RouteGuidance.getTurnDirection, chosen from step type, junction
 * angle or terminal index.
 */
package app.route;

public enum TurnDirection {
    TERMINAL_START,
    TERMINAL_VIA,
    TERMINAL_STOP,
    STRAIGHT,
    LEFT,
    SLIGHT_LEFT,
    HARD_LEFT,
    RIGHT,
    SLIGHT_RIGHT,
    HARD_RIGHT,
    ROUNDABOUT,
    UTURN,
    FERRY,
    CAMERA,
    TOLL
}
