/*
 * Kinds of route step that RouteGuidance reads to pick instruction text and turn direction.
 */
package app.route;

public enum InstructionType {
    INFO_TERMINAL,
    INFO_ROAD,
    INFO_JUNCTION,
    INFO_ROUNDABOUT,
    INFO_FERRY,
    INFO_UTURN,
    INFO_POI,
    INFO_CAMERA,
    INFO_TOLL
}
