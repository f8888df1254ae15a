package no.prisarix.app1881.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lib.core.adapter.ContactListAdapter;
import app.lib.core.adapter.ResultListAdapter;
import app.database.Analytics;
import e.a.a.call.ListResultListener;
import e.a.a.call.SearchCallback;
import app.contact.Contact;
import app.contact.PhoneBookEntry;
import app.contact.ContactPoint;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;
import app.contact.ListingSet;
import app.contact.SearchResult;
import e.a.a.search.ContactResult;
import e.a.a.search.SearchResponse;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.ContactSearch;
import app.util.SearchRequest;

import java.util.ArrayList;
import java.util.Objects;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewTabControl;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for extended type search results
 */
public class FragmentGenericSearchResult extends Fragment
{
  private Application1881 app = null;
  private SearchResponse response = null;
  private ListingSet listing = null;
  private ViewTabControl tabControl = null;
  private TextView noResultsView = null;
  private ListView resultList = null;
  private ContactListAdapter adapter = null;
  private View footerView = null;
  private final View emptyView = null;
  private SearchCallback searchCallback = null;
  private ListResultListener resultListener = null;

  /**
   * The result listener receives keepLoading. loadingMore blocks a second page load and item
   * clicks while a page is loading. suppressShowMore is set for search type 4 and keeps the footer
   * hidden.
   */
  private boolean hideNumbers = false;
  private boolean keepLoading = true;
  private boolean loadingMore = false;
  private boolean suppressShowMore = false;

  // contact selected for the context menu
  private Contact selectedContact = null;

  //////////////////////////////////////////////////////////////////////
  // events

  /**
   * Tab change event handler
   */
  private final TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
  {
    @Override
    public void onTabChanged(String id)
    {
      // show results according to selected tab (assuming types map directly to tab index)
      byte type = Byte.parseByte(id);
      // The tab id is used as the result type, so ids must be numeric strings. A non-numeric id
      // makes Byte.parseByte throw NumberFormatException.
      showResultsFor(type);
    }
  };

  /**
   * Scroller event handler for extending result list
   */
  private final AbsListView.OnScrollListener scrollListener =
      new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
          // This fires whenever the last row is visible, including repeatedly during one scroll.
          // loadMore ignores calls while a page is loading.
          if (listing != null && listing.canLoadMore() &&
              (firstVisibleItem + visibleItemCount == totalItemCount))
            loadMore();
        }
      };

  /**
   * Global list click event handler
   */
  private final AdapterView.OnItemClickListener itemClickListener =
      (parent, view, position, id) -> onItemClicked(parent, view, position, id);

  //////////////////////////////////////////////////////////////////////
  // private methods

  /**
   * Inflate layout elements and register events
   * @param inflater The layout inflater
   * @param parent The parent group
   */
  private View inflateLayout(LayoutInflater inflater, ViewGroup parent)
  {
    // get layout instance
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_generic_search_result,
            parent, false);
    if (layout != null) {
      // initialize tab control
      tabControl = layout.findViewById(R.id.idTabControl);
      if (tabControl != null) {
        tabControl.setOnTabChangeListener(tabChangeListener);
        // Tab order is the result type: person 0, company 1, place 2, proximity 3. loadResponse
        // and showResultsFor rely on this mapping.
        tabControl.addTab(getResources().getString(R.string.tabPerson));
        tabControl.addTab(getResources().getString(R.string.tabCompany));
        tabControl.addTab(getResources().getString(R.string.tabPlace));
        tabControl.addTab(getResources().getString(R.string.tabProximity));
      }

      // setup references to details layout elements
      noResultsView = layout.findViewById(R.id.lblNoHits);

      // prepare result list
      resultList = layout.findViewById(R.id.lstSearchResult);
      if (resultList != null) {
        resultList.setOnItemClickListener(itemClickListener);
        // add scroller for extending results
        resultList.setOnScrollListener(scrollListener);

        // setup list for inline context menu call
        registerForContextMenu(resultList);
      }
    }
    return layout;
  }

  private void setLoadingMore(boolean loadingMore)
  {
    this.loadingMore = loadingMore;
    tabControl.setDisabled(loadingMore);
  }

  private void applyMoreResults(SearchResponse response)
  {
    if (listing == null || adapter == null) return;

    // The next page is read for the same type as the listing now shown.
    ListingSet newListing = response.getResults(listing.getType());
    int count = (newListing == null) ? 0 : newListing.size();
    // A null or empty page turns off further paging for this listing.
    if (count == 0)
      // error or no further results - hide ">> More"
      listing.setExpandable(false);
    else {
      // add resulting contacts
      newListing.copyContactsTo(listing);
      adapter.notifyDataSetChanged();
    }

    // update 'show more' button
    updateFooter();

    // notify listener
    if (resultListener != null) {
      // The listener gets the whole accumulated listing, not only the new page.
      ArrayList<SearchResult> results = listing.toSearchResults();
      resultListener.onResults(results, keepLoading);
    }
  }

  private void handleSearchResult(ContactResult result)
  {
    if (result.isSuccessful()) {
      if (!result.isContactMissing()) {
        Contact contact = result.getOrCreateContact();
        // remember search result
        app.setCurrentContact(contact);
        if (contact != null && searchCallback != null) {
          // notify callback of the selected contact
          searchCallback.onSelected(contact);
        }
      } else {
        AndroidUtils.showInfoDialog(getActivity(), R.string.infoEmptySearchResult);
      }
    } else {
      // display search error
      AndroidUtils.showErrorDialog(getActivity(), R.string.errSearchError, true);
      AppLogger.logDebug(result.getErrorMessage());
    }
  }

  /**
   * Use result list adapter
   */
  private void useResultAdapter() {
    // With no contact adapter, applyMoreResults returns early. Extra pages are therefore not
    // merged while place results are shown.
    adapter = null;

    // update footer if necessary
    updateFooter();

    // prepare direct adapter
    ResultListAdapter resultAdapter = new ResultListAdapter(getActivity(), listing);
    resultList.setAdapter(resultAdapter);
  }

  /**
   * Use contact list adapter
   */
  private void useContactAdapter() {
    // update footer if necessary
    updateFooter();

    if (listing == null || response == null || listing.getContacts() == null) return;

    // prepare contact adapter
    try {
      // Number-related actions in rows are active only with telephony and when numbers are not
      // hidden.
      boolean textActive = app.isTelephonyAvailable() && !hideNumbers;
      adapter = new ContactListAdapter(getActivity(), listing, response.getSearchType(),
          textActive);
    } catch (Exception ex) {
      adapter = null;
      AppLogger.logException("FragmentGenericSearchResult.SetContactListAdapter", ex);
    }
    if (adapter != null) {
      resultList.setAdapter(adapter);
    }
  }

  /**
   * Add or remove the `show more` footer element
   */
  private void updateFooter() {
    // The footer is shown while more pages can load and type 4 is not active. footerView is
    // non-null exactly while the footer is attached, so it is never added twice or removed when
    // absent.
    boolean addFooter = listing.canLoadMore() && !suppressShowMore;

    // test for adding `show more`
    if (addFooter && footerView == null) {
      // setup `show more` list item
      footerView = View.inflate(getActivity(), R.layout.list_item_show_more, null);
      resultList.addFooterView(footerView);
    } else if (!addFooter && footerView != null) {
      // remove list item
      resultList.removeFooterView(footerView);
      footerView = null;
    }
  }

  /**
   * Update header
   */
  private void updateHeader() {
    try {
      if (listing == null) return;
      listing.getType();
    } catch (Exception ex) {
      AppLogger.logException("SetListHeader", ex);
    }
  }

  /**
   * Switch list view to the given result type
   */
  private void showResultsFor(byte type) {
    // fill contacts list with the selected search result type
    listing = response.getResults(type);

    // update header if present
    listing.reportContacts();
    updateHeader();

    boolean hasResults = (listing != null);
    if (hasResults) hasResults = listing.size() > 0;
    // show list or empty message
    if (hasResults) {
      noResultsView.setVisibility(View.GONE);

      // prepare adapter according to type
      switch (type) {
        // Place results (type 2) use the plain result adapter. All other types use the contact
        // adapter.
        case 2:
          useResultAdapter();
          break;
        default:
          useContactAdapter();
          break;
      }

      resultList.setVisibility(View.VISIBLE);

      // report page view
      switch (type) {
        case 0:
          Application1881.sendViewEvent("sokeresultat/person");
          break;
        case 1:
          Application1881.sendViewEvent("sokeresultat/bedrift");
          break;
        case 2:
          Application1881.sendViewEvent("sokeresultat/sted");
          break;
        case 3:
          Application1881.sendViewEvent("sokeresultat/nærhet");
          break;
      }
    } else {
      resultList.setVisibility(View.GONE);

      int resourceId;
      switch (type) {
        // The default branch covers type 1 (company) and any unlisted type.
        default:
          resourceId = R.string.errNoResultCompany;
          break;
        case 0:
          resourceId = R.string.errNoResultPerson;
          break;
        case 2:
          resourceId = R.string.errNoResultAddress;
          break;
        case 3:
          resourceId = R.string.errNoResultProximity;
          break;
      }
      String noResult =
          getResources().getString(resourceId);

      String category = SearchRequest.decodeUrlString(response.getSettings().getCategoryLabel(getActivity()));
      // The first "¤" in the no-result text is replaced by the decoded category label.
      noResultsView.setText(noResult.replaceFirst("¤", category));
      noResultsView.setVisibility(View.VISIBLE);
    }

    // notify listener
    notifyResultListener(true);

    // notify search callback
    if (searchCallback != null) {
      searchCallback.onTypeChanged(type);
    }
  }

  /**
   * Load more results
   */
  private void loadMore()
  {
    // The next page reuses the search settings of the response held by the app. Its start index is
    // the number of active entries: with 20 shown, the request starts at 20.
    if (listing == null) return;

    // if disconnected then don't do anything more
    if (!AndroidUtils.hasInternetConnection()) {
      // When offline, paging is switched off for this listing and the footer removed. Scrolling
      // will not retry.
      listing.setExpandable(false);
      updateFooter();
      return;
    }

    // test for searching
    if (loadingMore) return;

    // assign last search request
    SearchRequest search = app.getSearchResponse().getSettings();

    // set current start index
    search.setStartIndex(listing.countActive());
    // adapt to list type
    search.setResultKind(SearchRequest.toResultKind(listing.getType()));

    // start search
    new SearchMoreTask(search).execute();
  }

  /**
   * Mouse click on a list item : reaction depends on active list type
   */
  private void onItemClicked(AdapterView parent, View view, int position, long id)
  {
    try {
      // Clicks are ignored while a page is loading.
      if (listing == null || loadingMore) return;

      // Place rows are addresses and go straight to the callback. Other rows start a lookup by
      // contact id, and header and footer rows are skipped.
      if (listing.getType() == 2) {
        // get address of the selected item
        DirectoryAddress address = listing.getAddressAt(position);
        // remember selected address
        app.setCurrentAddress(address);

        if (address != null && searchCallback != null)
          // notify callback of the selected address
          searchCallback.onContactFound(address);
      }
      else {
        // start search using the id of the selected contact
        Contact contact = listing.getDisplayedContact(position);
        if (contact != null && !contact.isHeader() && !contact.isFooter()) {
          this.search(contact.getId());
        }
      }
    } catch (Exception ex) {
      AppLogger.logException("FragmentGenericSearchResult.onItemClick", ex);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // public methods

  public void setHideNumbers(boolean hideNumbers) {
    this.hideNumbers = hideNumbers;
  }

  /**
   * Register listener for selected contacts or selected road address details
   * Generic search result fragment allows costumization of behaviour
   * @param listener selection callback
   */
  public void setSearchCallback(SearchCallback listener) {
    searchCallback = listener;
  }

  /**
   * Register result listener
   * @param listener to result
   */
  public void setResultListener(ListResultListener listener) {
    this.resultListener = listener;
  }

  public void notifyResultListener(boolean activeType)
  {
    if (resultListener == null) return;
    boolean hasResults = (listing != null);
    if (hasResults) hasResults = listing.size() > 0;
    // pass results to listener
    if (hasResults) {
      ArrayList<SearchResult> result = listing.toSearchResults();
      // keepLoading is forwarded as true only for the active type.
      resultListener.onResults(result, keepLoading && activeType);
    } else {
      // With no results, the listener is told the search finished instead of receiving an empty
      // list.
      resultListener.onSearchFinished(keepLoading);
    }
  }

  public void loadResponse(boolean keepLoading)
  {
    // setup access to search response, fail if unavailable
    response = app.getSearchResponse();
    // With no response, all four tabs are disabled and no results are shown.
    if (response == null) {
      tabControl.setTabEnabled(1, false);
      tabControl.setTabEnabled(0, false);
      tabControl.setTabEnabled(3, false);
      tabControl.setTabEnabled(2, false);
      return;
    }

    // get current preference and available results
    suppressShowMore = (response.getSearchType() == 4);
    this.keepLoading = keepLoading;

    // The response type chooses the tab to show first. A tab is enabled only when its type has
    // results.
    byte tabIndex = response.getResponseType();

    tabControl.setTabEnabled(1, !response.hasNoResults((byte) 1));
    tabControl.setTabEnabled(0, !response.hasNoResults((byte) 0));
    tabControl.setTabEnabled(3, !response.hasNoResults((byte) 3));
    tabControl.setTabEnabled(2, !response.hasNoResults((byte) 2));

    // set tab selection event for loading each type only when required
    if (tabIndex != tabControl.getSelectedIndex())
      tabControl.selectTab(tabIndex);
    else {
      // so also select tab manually if identical (otherwise we don't get called)
      showResultsFor(tabIndex);
    }
  }

  //////////////////////////////////////////////////////////////////////
  // menu events

  @Override
  public boolean onContextItemSelected(@NotNull MenuItem menuItem)
  {
    // test selected contact
    if (selectedContact == null) return true;

    // Phone can be null. SMS, copy and call then do nothing, while share, add, map and calendar do
    // not need it.
    ContactPoint phone = selectedContact.getPhoneContact();
    int itemId = menuItem.getItemId();
    switch (itemId) {
      case 1: // send message
        if (phone != null)
          AndroidUtils.sendSms(getActivity(), phone.getDisplayValue());
        break;
      case 2: // share
        AndroidUtils.shareText(requireActivity(), R.string.capShareConctact,
            selectedContact.toShareText());
        break;
      case 3: // add to contacts
        ContactSearch.showAddContact(getActivity(), new PhoneBookEntry(selectedContact),
            selectedContact.getId());
        break;
      case 4: // show on map
        // remember contact and open map
        app.setCurrentContact(selectedContact);
        // track event
        Analytics.addStatistic(8, selectedContact.getId());
        AndroidUtils.openMap(getActivity());
        break;
      case 5: // navigate to
        Coordinate c = selectedContact.getStreetAddress().getCoordinate();
        if (c != null) AndroidUtils.navigateToLocation(getActivity(), c);
        break;
      case 6: // calendar meeting
        AndroidUtils.addCalendarEvent(getActivity(),
            "Møte med " + selectedContact.getDisplayName());
        break;
      case 9: // copy number
        if (phone != null)
          AndroidUtils.setClipboardText(getActivity(), "Telefonnummer fra Nordkatalog",
              phone.getDisplayValue());
        break;
      case 10: // call number
        if (phone != null)
          AndroidUtils.callPhone(getActivity(), phone.getDisplayValue());
        break;
    }
    // True is returned for every item, including ids not handled here.
    return true;
  }

  @Override
  public void onCreateContextMenu(@NotNull ContextMenu menu, @NotNull View view,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    // get position
    int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

    // test presence of argument
    if (pos == AdapterView.INVALID_POSITION || listing == null || pos >= listing.displaySize() ||
        !listing.isSimpleType()) return;

    // get selected contact
    selectedContact = listing.getDisplayedContact(pos);

    // disable context for header and footer items
    if (selectedContact.isHeaderOrFooter()) selectedContact = null;

    // build menu for the selected contact
    if (selectedContact != null) {
      menu.setHeaderTitle("Valg for " + selectedContact.getDisplayName() + ":");

      // The excluded ids match the cases in onContextItemSelected: 1, 9 and 10 need a phone, and 4
      // and 5 need a location.
      boolean hasCoordinate = selectedContact.hasCoordinate();
      boolean hasPhoneNumber = selectedContact.hasPhone();
      int[] excluded;

      // define excluded items depending on location and phone presence
      if (!hasCoordinate && !hasPhoneNumber)
        // exclude phone and map
        excluded = new int[] {1, 9, 10, 4, 5};
      else if (!hasCoordinate)
        // exclude map
        excluded = new int[] {4, 5};
      else if (!hasPhoneNumber)
        // exclude phone call
        excluded = new int[] {1, 9, 10};
      else
        // show all
        excluded = null;

      AndroidUtils.addMenuItems(requireActivity(), menu, R.array.array_item_search_result,
          R.array.array_action_search_result, excluded);
    }
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    // get application instance
    app = (Application1881) Objects.requireNonNull(getActivity()).getApplication();

    // inflate layout elements
    return inflateLayout(inflater, container);
  }

  /**
   * Search for a single listing ID
   */
  private class ListingSearchTask extends AsyncTask<String,Void,ContactResult>
  {
    SearchRequest search = null;
    ProgressDialog progressDialog = null;

    public ListingSearchTask(SearchRequest search) {
      this.search = search;
    }

    @Override
    protected ContactResult doInBackground(String... params) {
      return search.searchForResult();
    }

    @Override
    protected void onPostExecute(ContactResult result) {
      try {
        // The dialog was created in onPreExecute on the UI thread. It is dismissed before the
        // result is handled.
        progressDialog.dismiss();
        handleSearchResult(result);
      } catch (Exception ex) {
        AppLogger.logException("FragmentGenericSearchResult.AsyncHijackSearchTask.onPostExecute", ex);
      }
    }

    @Override
    protected void onCancelled() {
      progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute()
    {
      // show progress dialog during search
      progressDialog = AndroidUtils.showProgressDialog(requireActivity(),
          R.string.lblSearchProgressDetails);

    }
  }

  /**
   * Search thread class for loading more pages
   */
  private class SearchMoreTask extends AsyncTask<String, Void, SearchResponse>
  {
    SearchRequest search;

    SearchMoreTask(SearchRequest search) {
      this.search = search;
    }

    @Override
    protected SearchResponse doInBackground(String... params) {

      // execute search
      return search.search();
    }

    @Override
    protected void onPostExecute(SearchResponse result) {
      try {
        applyMoreResults(result);
        // loadingMore is cleared only after the new page has been applied.
        setLoadingMore(false);
      } catch (Exception ex) {
        AppLogger.logException("FragmentGenericSearchResult.AsyncSearchMoreTask.onPostExecute", ex);
      }
    }

    @Override
    protected void onCancelled() {
      setLoadingMore(false);
    }

    @Override
    protected void onPreExecute() {
      // This runs on the UI thread before the background search starts, so new scroll events see
      // loadingMore set.
      setLoadingMore(true);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // public methods

  public void search(String lid)
  {
    // test unsearchable id
    if (lid.compareTo("0") == 0) {
      // An id of "0" marks a listing that cannot be searched.
      AndroidUtils.showInfoDialog(getActivity(), R.string.txtNotSearchable);
      return;
    }

    // test current session to avoid redundant searches
    if (app.isCurrentContactMatching(lid)) {
      // initiate handler with current session
      Contact contact = app.getCurrentContact();
      // A matching session is reused without a network request.
      if (searchCallback != null) {
        // notify callback of the selected contact
        searchCallback.onSelected(contact);
      }
      return;
    }

    // prepare search
    SearchRequest request = new SearchRequest();
    request.reset();
    request.setSearchType((byte) 2);

    // set the image width
    int imageWidth;
    // Tablets skip the map image and phones load it.
    if (app.isTablet()) {
      request.setLoadMapImage(false);
      // 1/3 of display width
      imageWidth = AndroidUtils.getDisplayWidth(getActivity()) / 3;
    }
    else {
      request.setLoadMapImage(true);
      imageWidth = AndroidUtils.getDisplayWidth(getActivity());
    }
    // Image width comes from the display width in pixels: 1080 on a phone 1080 wide, 800 on a tablet
    // 2400 wide. If setLookupId rejects the id, no search runs and no message is shown.
    request.setImageWidth(imageWidth);

    // search for the listing id
    if (request.setLookupId(lid)) {
      // check network before searching
      if (AndroidUtils.hasInternetConnection())
        new ListingSearchTask(request).execute();
      else
        // otherwise tell user no network is present
        AndroidUtils.showErrorDialog(getActivity(), R.string.errNoInternetConnection, true);
    }
  }

}
