/*
 * Turns a ListingSet into list rows of three kinds. getItemViewType picks the kind for each
 * position: the listing's special indexes become banners, contacts flagged as headers become
 * header rows, and everything else becomes a contact row. getView then inflates or reuses a view
 * of that kind and fills it from the contact. Only contact rows are enabled, so only they take
 * clicks.
 */
package app.lib.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.BannerAd;
import app.ads.ViewType;
import app.contact.Contact;
import app.contact.ContactPoint;
import app.contact.ListingSet;
import app.contact.LogoInfo;
import app.util.AndroidUtils;

import no.prisarix.app1881.R;

/**
 * List rows for the contacts of a listing: a banner at the listing's special indexes, header rows
 * and contact rows. Rows map to contacts through ListingSet.getDisplayedContact, as the clicks do.
 */
public class ContactListAdapter extends BaseAdapter
{
  /**
   * These values index the ListView's recycling pools, so they must stay within 0 to
   * getViewTypeCount() minus 1.
   */
  private static final int ROW_CONTACT = 0, ROW_HEADER = 1, ROW_BANNER = 2;

  private final Activity activity;
  private final ListingSet listing;
  private final byte searchType;
  private final boolean textActive;

  /**
   * @param searchType the search type of the response; proximity searches (4) show the distance
   * @param textActive the phone number in a row calls it when tapped
   */
  public ContactListAdapter(Activity activity, ListingSet listing, byte searchType, boolean textActive)
  {
    this.activity = activity;
    this.listing = listing;
    this.searchType = searchType;
    this.textActive = textActive;
  }

  @Override
  public int getCount() {
    return listing.displaySize();
  }

  @Override
  public Object getItem(int position) {
    // Banner positions have no contact, so callers get null there and must check for it.
    return listing.isSpecialIndex(position) ? null : listing.getDisplayedContact(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // This must equal the number of row constants above: 3.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    if (listing.isSpecialIndex(position)) return ROW_BANNER;
    Contact contact = listing.getDisplayedContact(position);
    return (contact != null && contact.isHeader()) ? ROW_HEADER : ROW_CONTACT;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes the ListView ask isEnabled for each position, which is what keeps
    // banners and headers from being clicked.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return getItemViewType(position) == ROW_CONTACT;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    int rowType = getItemViewType(position);
    if (rowType == ROW_BANNER) {
      // The ad is created only when the view is first inflated. A reused banner view keeps its
      // loaded ad, so scrolling does not load a new one.
      if (convertView == null) {
        convertView = View.inflate(activity, R.layout.list_item_banner, null);
        new BannerAd(activity, (FrameLayout) convertView, ViewType.LISTVIEW).loadAd();
      }
      return convertView;
    }

    Contact contact = listing.getDisplayedContact(position);
    // A reused convertView always has the same row kind, because recycling follows
    // getItemViewType, so the casts and lookups below match its layout.
    View row = (convertView != null) ? convertView : View.inflate(activity,
        rowType == ROW_HEADER ? R.layout.list_item_header : R.layout.list_item_contact, null);
    if (rowType == ROW_HEADER) {
      ((TextView) row).setText(contact.getDisplayName());
      return row;
    }

    ((TextView) row.findViewById(R.id.lblName)).setText(contact.getDisplayName());
    AndroidUtils.setTextOrHide(row.findViewById(R.id.lblAddress), contact.getAddressLine());
    AndroidUtils.setTextOrHide(row.findViewById(R.id.lblDistance),
        searchType == 4 ? contact.getDistance() : null);

    // The number calls when tapped only with telephony and numbers not hidden; else it is text.
    TextView phone = row.findViewById(R.id.lblPhone);
    ContactPoint cp = contact.getPreferredContact();
    AndroidUtils.setTextOrHide(phone, cp != null ? cp.getDisplayValue() : null);
    if (textActive && cp != null) {
      phone.setTextColor(activity.getResources().getColor(R.color.LinkColor));
      phone.setOnClickListener(view -> AndroidUtils.performAction(activity, 2, cp.getValue(), contact.getId(), true));
    } else {
      // Reused rows may still hold an earlier row's listener, so it is cleared here.
      phone.setOnClickListener(null);
      phone.setClickable(false);
    }

    ImageView logoView = row.findViewById(R.id.imgLogo);
    LogoInfo logo = contact.getLogo();
    Bitmap bitmap = (logo != null) ? logo.getBitmap() : null;
    // Setting null clears any logo left on a reused row before the view is hidden.
    logoView.setImageBitmap(bitmap);
    logoView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    return row;
  }
}
