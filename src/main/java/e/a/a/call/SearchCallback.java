/*
 * Callbacks for a contact being found, nothing found, type changes and selection.
 */
package e.a.a.call;

import app.contact.Contact;
import app.contact.DirectoryAddress;

public interface SearchCallback {
    void onContactFound(DirectoryAddress p_oContactAddress);
    void onNothingFound();
    void onTypeChanged(byte p_bySearchType);
    void onSelected(Contact p_oContact);
}
