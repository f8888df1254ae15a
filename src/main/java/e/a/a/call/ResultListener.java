package e.a.a.call;

import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;

/**
 * Callbacks from the map fragment: its nearby and layers buttons, a tap on a marker's bubble and
 * a move of the map.
 */
public interface ResultListener {
    void onNearbyClicked(Coordinate p_oMapCentre);
    void onContactBubbleClicked(Contact p_oContact, byte p_byMarkerKind);
    void onAddressBubbleClicked(DirectoryAddress p_oContactAddress, byte p_byMarkerKind);
    void onMapMoved();
    void onLayersClicked();
}
