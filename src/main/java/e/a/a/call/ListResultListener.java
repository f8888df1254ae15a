/*
 * Receives batches of search results and the end of a search.
 */
package e.a.a.call;

import app.contact.SearchResult;

import java.util.ArrayList;

public interface ListResultListener {
    void onResults(ArrayList<SearchResult> p_oResultList, boolean p_bEndOfList);
    void onSearchFinished(boolean p_bAbortedByUser);
}
