/*
 * Enumerates map events: taps, long presses, annotation and bubble taps, bounding box changes and
 * map readiness.
 */
package no.pelrirel.webatlas.android;

public enum MapAction
{
    ACTION_DOUBLETAP,
    ACTION_TAP,
    ACTION_ANNOTATION_TAP,
    ACTION_LONGPRESS,
    ACTION_LONGPRESS_LIFTED,
    ACTION_ANNOTATION_LONGPRESS,
    ACTION_BUBBLE_TAP,
    MAP_BOUNDINGBOX_CHANGED,
    MAP_READY
}
