package no.pelrirel.webatlas.android;

/**
 * Callback for map events; each call receives the event's MapState.
 */
public interface MapEventListener
{
    /**
     * Called for a map event
     * @param state the event's state
     */
    void onMapEvent(MapState state);
}
