package e.a.a.call;

import app.contact.ResultItem;

import java.util.ArrayList;

/**
 * Receives result lists in batches, with a flag for the final batch.
 */
public interface ListResultListener {
    void onResults(ArrayList<ResultItem> p_oResultList, boolean p_bEndOfList);
    void onSearchFinished(boolean p_bAbortedByUser);
}
