package e.a.a.call;

import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;

/**
 * Callbacks for results arriving one item, type or coordinate at a time.
 */
public interface ResultListener {
    void onResultAdded(Coordinate p_oCoordinate);
    void onResultItem(Contact p_oContact, byte p_bySearchType);
    void onResultType(DirectoryAddress p_oContactAddress, byte p_bySearchType);
    void onResultsEnd();
    void onLoaded();
}
