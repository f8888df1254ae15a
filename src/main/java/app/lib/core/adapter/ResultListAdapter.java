/*
 * Feeds a list view from a ListingSet: the row count comes from displaySize, and each row shows
 * the full address that getAddressAt returns for its position.
 */
package app.lib.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.contact.DirectoryAddress;
import app.contact.ListingSet;

/**
 * List rows for the addresses of a listing, one full address a row, in the order of
 * ListingSet.getAddressAt as the clicks read them.
 */
public class ResultListAdapter extends BaseAdapter
{
  private final Activity activity;
  private final ListingSet listing;

  public ResultListAdapter(Activity activity, ListingSet listing)
  {
    this.activity = activity;
    this.listing = listing;
  }

  @Override
  public int getCount() {
    return listing.displaySize();
  }

  @Override
  public Object getItem(int position) {
    return listing.getAddressAt(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id only names the same address while the listing keeps
    // its order.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A recycled row is reused. A new one is inflated from the platform's one-line layout, whose
    // root is a TextView, so the cast holds either way.
    TextView row = (TextView) ((convertView != null) ? convertView
        : View.inflate(activity, android.R.layout.simple_list_item_1, null));
    DirectoryAddress address = listing.getAddressAt(position);
    // A position without an address sets null text, which also clears text left on a recycled row.
    row.setText(address != null ? address.getFullAddress() : null);
    return row;
  }
}
