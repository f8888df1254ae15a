/*
 * Shows one looked-up contact as a detail panel. setSearchResult stores the Contact, then
 * populateDetails fills in the name, address, phone and images, and builds three lists of rows
 * (actions, credentials and marks, additional info) by inflating row layouts into containers of
 * this fragment's layout. Each clickable row carries its action constant as view id and its
 * payload string as tag. itemClickListener routes row taps to onActionClicked, which switches on
 * that id; contentClickListener routes image, phone-label and close taps to onImageClicked.
 * onCreateView must run before setSearchResult, which uses the cached application and view fields.
 * SearchTask runs id lookups off the main thread, and a contact picker's result returns through
 * onActivityResult.
 */
package no.prisarix.app1881.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.database.Analytics;
import e.a.a.call.SearchCallback;
import app.contact.AuthorizationMark;
import app.contact.Contact;
import app.contact.PhoneBookEntry;
import app.contact.ContactPoint;
import app.contact.Coordinate;
import app.contact.CreditRating;
import app.contact.Item1881ProductLink;
import app.contact.Item1881Video;
import app.contact.ItemPhoto;
import app.contact.LogoInfo;
import e.a.a.search.ContactResult;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.ContactSearch;
import app.util.SearchRequest;

import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityPhotoViewer;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

public class FragmentLookupSearchResult extends Fragment {
    /**
     * These constants are used as view ids on inflated rows, and onActionClicked switches on
     * getId() to pick the behaviour. They must stay distinct from each other and from -1 and 0.
     * Rows built with -1 or 0 as id match no case there, so tapping them does nothing.
     */
    private final static int ACTION_SHOW_MAP = 1, ACTION_SHOW_ROUTE = 2, ACTION_NAVIGATE = 3, ACTION_SAVE_CONTACT = 4, ACTION_SHARE_CONTACT = 5, ACTION_UPDATE_CONTACT = 6, ACTION_SHOW_VIDEO = 7, ACTION_SEND_SMS = 8, ACTION_SEND_EMAIL = 9, ACTION_CALL_CELL = 10, ACTION_OPEN_WEBSITE = 11, ACTION_LINK_CLICK = 13, ACTION_OPEN_FACEBOOK = 14, ACTION_OPEN_TWITTER = 15, ACTION_OPEN_LINKEDIN = 16, ACTION_OPEN_GOOGLE_PLUS = 17, ACTION_SHOW_CREDIT_INFO = 19, ACTION_OPEN_FINANCES = 20;

    /**
     * Request code for the contact picker started by pickContact. onActivityResult ignores results
     * that carry any other code.
     */
    private final static int READ_REQUEST_CODE = 101;

    /**
     * Set in onCreateView; setSearchResult and the action builders read telephony, tablet and
     * location state from it.
     */
    private Application1881 application = null;
    /**
     * The contact being shown. When it is null, populateDetails builds no rows, so the click
     * handlers that read it are only reachable once it is set.
     */
    private Contact searchResult = null;
    /**
     * Cached in setSearchResult before the details are built. It decides whether phone rows get a
     * call action and an extra SMS row.
     */
    private boolean telephonyAvailable = false;
    /**
     * Colour applied to the value text of clickable additional-info rows, so they stand apart from
     * plain ones.
     */
    private int linkColor = 0;
    /**
     * Receives the contact found by an id lookup, and also the close-button notification through
     * onNothingFound.
     */
    private SearchCallback resultListener = null;

    /**
     * These view references are filled by inflateLayout and stay null until onCreateView has run.
     */
    private View fillerView = null;
    private LinearLayout detailsLayout = null;
    private ImageView closeButton = null;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; any
     * state arrives later through the setters.
     */
    public FragmentLookupSearchResult() {
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Both values need an attached activity, so they are read here rather than in the
        // constructor.
        application = ((Application1881)getActivity().getApplication());
        linkColor = getActivity().getResources().getColor(R.color.LinkColor);

        return inflateLayout(inflater, container);
    }

    public void setResultListener(SearchCallback listener) {
        resultListener = listener;
    }

    /**
     * Entry point called after the view exists. When the contact is non-null it records a
     * statistic for the contact's id and sends a view event; the event path depends on
     * hasBusinessInfo. The close button only gets a listener when requested and is hidden
     * otherwise. showCloseButton is also passed to populateDetails as its isTablet argument, so
     * showing the close button lays the inner panel out horizontally. With a null contact, only
     * the close button and filler are configured.
     */
    public void setSearchResult(Contact contact, boolean showCloseButton) {
        searchResult = contact;

        if (searchResult != null) {
            Analytics.addStatistic(2, contact.getId());
            Application1881.sendViewEvent(searchResult.hasBusinessInfo() ? "infoside/bedrift" : "infoside/person");
        }

        if (showCloseButton) {
            closeButton.setOnClickListener(contentClickListener);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Must be read before populateDetails, because the phone label, the phone action rows and
        // the SMS row all branch on it.
        telephonyAvailable = application.isTelephonyAvailable();

        populateDetails(showCloseButton);

        // The filler is only made visible here. When the close button is not shown, it keeps
        // whatever visibility the layout gave it.
        if (showCloseButton)
            fillerView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates with attachToRoot false, so the framework attaches the returned view itself. If
     * inflation yields null, the three view fields stay null.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layoutView = (LinearLayout)inflater.inflate(R.layout.fragment_lookup_search_result,
                container, false);

        if (layoutView != null) {
            fillerView = layoutView.findViewById(R.id.idFillerView);
            closeButton = layoutView.findViewById(R.id.imgClose);
            detailsLayout = layoutView.findViewById(R.id.layDetails);
        }

        return layoutView;
    }

    // Populate search result details
    private void populateDetails(boolean isTablet) {
        // The caller passes showCloseButton as isTablet. True stacks the inner detail block
        // horizontally; false stacks it vertically.
        LinearLayout detView = detailsLayout.findViewById(R.id.layPhoneTabletDet);
        if (isTablet) {
            detView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            detView.setOrientation(LinearLayout.VERTICAL);
        }

        // Populate details
        if (searchResult != null) {
            AndroidUtils.setTextOrHide(detailsLayout.findViewById(R.id.lblName), searchResult.getDisplayName());

            TextView tvAddress = detailsLayout.findViewById(R.id.lblAddress);
            String addrText = searchResult.getAddressLine();
            // The distance is appended only when an address line exists. For example, address
            // "Storgata 1" with distance "2 km" becomes "Storgata 1 (2 km)".
            if (addrText != null && searchResult.hasDistance()) {
                addrText += " (" + searchResult.getDistance() + ")";
            }
            AndroidUtils.setTextOrHide(tvAddress, addrText);

            TextView postAddress = detailsLayout.findViewById(R.id.lblPostAddress);
            // The separate postal line appears only when the contact has both addresses; otherwise
            // it is hidden.
            if (searchResult.hasBothAddresses()) {
                postAddress.setVisibility(View.VISIBLE);
                postAddress.setText(searchResult.getPostAddressText());
            } else {
                postAddress.setVisibility(View.GONE);
            }

            // Populate phone
            ContactPoint phone = searchResult.getPhoneContact();
            // Two phone labels share one spot and at most one is visible. With telephony, the
            // onPhone label is shown and clickable; onImageClicked then dials its text because it
            // is a TextView. Without telephony, the onTablet label shows plain text, and the other
            // label is hidden with its listener cleared. With no phone value, both are hidden.
            String phoneText = phone != null ? phone.getDisplayValue() : null;
            if (phoneText != null) {
                if (!telephonyAvailable) {
                    TextView lblPhone = detailsLayout.findViewById(R.id.lblPhone_onPhone);
                    lblPhone.setVisibility(View.GONE);
                    lblPhone.setOnClickListener(null);
                    lblPhone = detailsLayout.findViewById(R.id.lblPhone_onTablet);
                    lblPhone.setVisibility(View.VISIBLE);
                    lblPhone.setText(phoneText);
                } else {
                    TextView lblPhone = detailsLayout.findViewById(R.id.lblPhone_onPhone);
                    lblPhone.setVisibility(View.VISIBLE);
                    lblPhone.setText(phoneText);
                    lblPhone.setOnClickListener(contentClickListener);
                    lblPhone = detailsLayout.findViewById(R.id.lblPhone_onTablet);
                    lblPhone.setVisibility(View.GONE);
                }
            } else {
                detailsLayout.findViewById(R.id.lblPhone_onPhone).setVisibility(View.GONE);
                detailsLayout.findViewById(R.id.lblPhone_onTablet).setVisibility(View.GONE);
            }

            AndroidUtils.setTextOrHide(detailsLayout.findViewById(R.id.lblInfoText), searchResult.getInfoText());

            // Populate logo
            ImageView imgLogo = detailsLayout.findViewById(R.id.imgLogo);
            // A visible logo is clickable; onImageClicked opens the contact's website when one
            // exists.
            LogoInfo logo = searchResult.getLogo();
            Bitmap img = logo != null ? logo.getBitmap() : null;
            if (img != null) {
                imgLogo.setImageBitmap(img);
                imgLogo.setOnClickListener(contentClickListener);
                imgLogo.setVisibility(View.VISIBLE);
            } else {
                imgLogo.setVisibility(View.GONE);
            }


            // Populate map
            ImageView imgMap = detailsLayout.findViewById(R.id.imgMap);
            // CENTER_CROP fills the view with the map bitmap. A tap opens the map through
            // onImageClicked.
            img = searchResult.getMapBitmap();
            if (img != null) {
                imgMap.setImageBitmap(img);
                imgMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgMap.setVisibility(View.VISIBLE);
                imgMap.setOnClickListener(contentClickListener);
            } else {
                imgMap.setVisibility(View.GONE);
            }

            // Populate photo thumbnail
            ImageView imgPhoto = detailsLayout.findViewById(R.id.imgPhotoThumbnail);
            ItemPhoto photo = searchResult.getFirstPhoto();
            // If hasThumbnail is true but getThumbnail returns null, this view's visibility and
            // listener are left as they were.
            if (photo != null && photo.hasThumbnail()) {
                img = photo.getThumbnail();
                if (img != null) {
                    imgPhoto.setImageBitmap(img);
                    imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgPhoto.setVisibility(View.VISIBLE);

                    // The thumbnail opens the photo viewer only when there is more than one
                    // photo; a single photo leaves it as a static image.
                    if (searchResult.getPhotoCount() > 1) {
                        imgPhoto.setOnClickListener(contentClickListener);
                    } else {
                        imgPhoto.setOnClickListener(null);
                    }
                }
            } else {
                imgPhoto.setVisibility(View.GONE);
            }

            // Populate video thumbnail
            ImageView imgVideo = detailsLayout.findViewById(R.id.imgVideoThumbnail);
            Item1881Video video = searchResult.getVideo();
            // Without a video or a thumbnail bitmap the view is hidden. A visible thumbnail plays
            // the video URL when tapped.
            img = video != null ? video.getThumbnail() : null;
            if (img != null) {
                imgVideo.setImageBitmap(img);
                imgVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(contentClickListener);
            } else {
                imgVideo.setVisibility(View.GONE);
            }

            // Order matters. populateCustomActionPoints clears layActions and adds the product
            // links, then populateActionPoints appends the standard rows to the same container
            // without clearing it. The links therefore end up above the standard actions, and a
            // repeated setSearchResult does not duplicate rows.
            populateCustomActionPoints();
            populateActionPoints();
            populateCredentials();
            populateAdditionalInfo();
        }
    }

    private void populateCredentials() {
        // Rebuilt from scratch on each call, with the credit rating first and then each
        // authorization mark in list order.
        LinearLayout layout = detailsLayout.findViewById(R.id.layCredAndMarks);
        layout.removeAllViews();

        // Credit rating
        View lastView = null;
        CreditRating cr = searchResult.getCreditRating();
        if (cr != null) {
            lastView = addCreditRating(layout, ACTION_SHOW_CREDIT_INFO, cr);
        }

        // Other marks
        ArrayList<AuthorizationMark> items = searchResult.getAuthorizationMarks();
        if (items != null) {
            for (AuthorizationMark item: items) {
                lastView = addAuthorizationMark(layout, item);
            }
        }

        // The last row added gets the closing background. When there is neither a rating nor any
        // mark, the whole block is hidden.
        if (lastView != null) {
            AndroidUtils.setBackgroundKeepPadding(lastView, R.drawable.bg_aditional_info_last);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void populateCustomActionPoints() {
        // Clearing here also wipes the rows populateActionPoints adds, so this must run first.
        LinearLayout layout = detailsLayout.findViewById(R.id.layActionPoints);
        layout.removeAllViews();

        ArrayList<Item1881ProductLink> items = searchResult.getLinks();
        if (items != null) {
            for (Item1881ProductLink item: items) {
                // The lastPoint argument is always false here, so only the update row added later
                // gets the closing background.
                addCustomActionPoint(layout, item, false);
            }
        }
    }

    /**
     * Every product link becomes an ACTION_OPEN_WEBSITE row with its URL as tag, so a tap goes
     * through the same website branch as a homepage contact point. The icon is hidden when the
     * link has no icon type, and the value line is always hidden.
     */
    private void addCustomActionPoint(LinearLayout layActions, Item1881ProductLink item, boolean lastPoint) {
        FragmentActivity activity = getActivity();
        View actionView = View.inflate(activity, R.layout.item_action_point, null);
        actionView.setOnClickListener(itemClickListener);
        actionView.setId(ACTION_OPEN_WEBSITE);
        actionView.setTag(item.getUrl());

        ImageView image = actionView.findViewById(R.id.imgImage);
        if (item.hasIconType()) {
            image.setImageResource(item.getIconResId());
        } else {
            image.setVisibility(View.GONE);
        }

        actionView.setBackgroundResource(lastPoint ? R.drawable.bg_action_point_last_clickable : R.drawable.bg_action_point_clickable);
        TextView label = actionView.findViewById(R.id.lblDescription);
        AndroidUtils.setTextOrHide(label, item.getLabel());
        label = actionView.findViewById(R.id.lblValue);
        label.setVisibility(View.GONE);
        layActions.addView(actionView);
    }

    private void populateActionPoints() {
        // Appends to the container populateCustomActionPoints has just filled, without clearing
        // it.
        LinearLayout layout = detailsLayout.findViewById(R.id.layActionPoints);

        // These are reused across loop iterations. iconId is not reset per point, but every type
        // that adds a row sets it first.
        String value = null, action = null, description = null;
        int iconId = 0, actionId = -1;

        // Populate communication contacts
        ArrayList<ContactPoint> comPoints = searchResult.getContactPoints();
        if (comPoints != null) {
            for (ContactPoint cp : comPoints) {
                // value becomes the row's visible sub-text, and action, from getValue, becomes the
                // tag that onActionClicked receives as its payload.
                value = cp.getContactValue();
                action = cp.getValue();
                actionId = -1;
                boolean addPoint = true;

                // Types 1 and 2 are phone rows with a call action only when telephony exists.
                // Without telephony, actionId stays -1 and the tag is dropped, so a tap matches no
                // case. Type 5 gets id 0 and no icon, so it is display-only. For types 8 to 11 the
                // sub-text is cleared, leaving just the label and icon. Any other type adds no
                // row.
                switch (cp.getType()) {
                    case 1:
                    case 2:
                        iconId = R.drawable.ic_phone;
                        if (telephonyAvailable) {
                            actionId = ACTION_CALL_CELL;
                        } else {
                            action = null;
                        }
                        break;
                    case 5:
                        actionId = 0;
                        iconId = -1;
                        break;
                    case 6:
                        actionId = ACTION_SEND_EMAIL;
                        iconId = R.drawable.ic_mail;
                        break;
                    case 7:
                        actionId = ACTION_OPEN_WEBSITE;
                        iconId = R.drawable.ic_homepage;
                        break;
                    case 8:
                        value = null;
                        actionId = ACTION_OPEN_FACEBOOK;
                        iconId = R.drawable.ic_facebook;
                        break;
                    case 9:
                        value = null;
                        actionId = ACTION_OPEN_TWITTER;
                        iconId = R.drawable.ic_twitter;
                        break;
                    case 10:
                        value = null;
                        actionId = ACTION_OPEN_LINKEDIN;
                        iconId = R.drawable.ic_linkedin;
                        break;
                    case 11:
                        value = null;
                        actionId = ACTION_OPEN_GOOGLE_PLUS;
                        iconId = R.drawable.ic_google_plus;
                        break;
                    default:
                        addPoint = false;
                }

                if (addPoint) {
                    description = cp.getLabel();
                    addActionPoint(layout, actionId, iconId, description, value, false, action);

                    // For mobile numbers, add an SMS action as well
                    if (cp.getType() == 2 && telephonyAvailable)
                        addActionPoint(layout, ACTION_SEND_SMS, R.drawable.ic_sms, "Send melding", cp.getContactValue(), false, cp.getValue());
                }
            }
        }

        // Add video action if available
        if (searchResult.hasVideo()) {
            // The tag carries the video URL to onActionClicked; there is no sub-text.
            addActionPoint(layout, ACTION_SHOW_VIDEO, R.drawable.ic_video, "Se video", null, false, searchResult.getVideoUrl());
        }

        // Show map action when a street address is available, except on tablets
        if (searchResult.hasAddress() && searchResult.hasStreetAddress() && !application.isTablet())
            addActionPoint(layout, ACTION_SHOW_MAP, R.drawable.ic_map, "Vis i kart", searchResult.getAddressLine(), false, null);

        // if address is given, can offer routes and navigation
        if (searchResult.getStreetAddress() != null && searchResult.getStreetAddress().hasCoordinate()) {
            // The route row also needs a location quality above 0, while the navigate row below
            // needs only the coordinate. Both show "Herfra til" followed by the full address.
            if (application.getLocationQuality() > 0)
                addActionPoint(layout, ACTION_SHOW_ROUTE, R.drawable.ic_route, "Veibeskrivelse", "Herfra til " + searchResult.getStreetAddress().getFullAddress(), false, null);
            addActionPoint(layout, ACTION_NAVIGATE, R.drawable.ic_navigate, "Naviger", "Herfra til " + searchResult.getStreetAddress().getFullAddress(), false, null);
        }

        // Saving a contact is offered for every contact.
        addActionPoint(layout, ACTION_SAVE_CONTACT, R.drawable.ic_contact, "Lagre kontakt", null, false, null);

        // Offer regnskapstall.no info for companies and roles
        if (searchResult.hasBusinessInfo() || searchResult.hasRoles()) {
            // The label depends only on hasBusinessInfo: business info wins, otherwise roles are
            // shown.
            addActionPoint(layout, ACTION_OPEN_FINANCES, R.drawable.ic_regnskapstall, searchResult.hasBusinessInfo() ? "Se info fra Regnskapstall.no" : "Se roller fra Regnskapstall.no", null, false, null);
        }

        addActionPoint(layout, ACTION_SHARE_CONTACT, R.drawable.ic_mnu_share, "Del kontakt", null, false, null);
        // This is always the final row, and the only one built with lastPoint true, so it alone
        // gets the closing background.
        addActionPoint(layout, ACTION_UPDATE_CONTACT, R.drawable.ic_refresh, "Oppdater kontakt", null, true, null);
    }

    // Populate additional info
    private void populateAdditionalInfo() {
        // Rows use -1 as id when they are not clickable. Clickable rows carry an action constant
        // and the raw value as tag. lastView tracks the final row so its background can close the
        // block. Unlike the credentials block, this layout is not hidden when it ends up empty.
        String info = null;

        LinearLayout layout = detailsLayout.findViewById(R.id.layAditionalInfo);
        layout.removeAllViews();

        View lastView = null;
        // On tablets the address row is left out, just as the map action is.
        if (searchResult.hasAddress() && !application.isTablet()) {
            lastView = addAdditionalInfo(layout, -1, "Adresse", searchResult.getAddressLine(), null);
        }

        info = searchResult.getBusinessName();
        if (info != null) {
            lastView = addAdditionalInfo(layout, -1, "Bransje", info, null);
        }

        info = searchResult.getOpeningHours();
        if (info != null) {
            lastView = addAdditionalInfo(layout, -1, "Åpningstider", info, null);
        }

        ContactPoint cp = searchResult.getPhoneContact();
        if (cp != null) {
            // The phone row becomes a call action with its raw value as tag only when telephony
            // exists; otherwise it is a plain row.
            lastView = addAdditionalInfo(layout,
                    telephonyAvailable ? ACTION_CALL_CELL : -1,
                    cp.getLabel(), cp.getDisplayValue(),
                    telephonyAvailable ? cp.getValue() : null);
        }

        cp = searchResult.getFaxContact();
        if (cp != null) {
            lastView = addAdditionalInfo(layout, -1, cp.getLabel(), cp.getDisplayValue(), null);
        }

        cp = searchResult.getEmailContact();
        if (cp != null) {
            lastView = addAdditionalInfo(layout, ACTION_SEND_EMAIL, cp.getLabel(), cp.getDisplayValue(), cp.getValue());
        }

        ContactPoint website = searchResult.getWebsiteContact();
        if (website != null) {
            lastView = addAdditionalInfo(layout, ACTION_OPEN_WEBSITE, website.getLabel(), website.getDisplayValue(), website.getValue());
        }

        if (lastView != null) {
            AndroidUtils.setBackgroundKeepPadding(lastView, R.drawable.bg_aditional_info_last);
        }
    }

    /**
     * Each row is freshly inflated. With id -1 it gets no listener and keeps its default text
     * colour. Any other id makes it clickable and tints the value with linkColor. The view is
     * returned so the caller can give the last row the closing background.
     */
    private View addAdditionalInfo(LinearLayout layout, int id, String caption, String value, String clickablePart) {
        FragmentActivity activity = getActivity();
        View actionView = View.inflate(activity, R.layout.item_aditional_info, null);
        actionView.setId(id);
        if (clickablePart != null) actionView.setTag(clickablePart);

        TextView description = actionView.findViewById(R.id.lblDescription);
        TextView valueView = actionView.findViewById(R.id.lblValue);
        applyLabelLayout(description, valueView, caption, value);

        if (id != -1) {
            actionView.setOnClickListener(itemClickListener);
            valueView.setTextColor(linkColor);
        }

        layout.addView(actionView);
        return actionView;
    }

    /**
     * The caller passes ACTION_SHOW_CREDIT_INFO, so this row is clickable and opens a fixed
     * information page. It carries no tag.
     */
    private View addCreditRating(LinearLayout layout, int id, CreditRating rating) {
        FragmentActivity activity = getActivity();
        View actionView = View.inflate(activity, R.layout.item_credit_rating, null);
        actionView.setId(id);

        ImageView valueView = actionView.findViewById(R.id.imgCreditRating);
        valueView.setImageResource(rating.getRatingIcon());

        TextView description = actionView.findViewById(R.id.lblCreditRating);
        description.setText(rating.getRatingDescription());

        description = actionView.findViewById(R.id.lblDescription);
        description.setText(rating.getCopyright());

        if (id != -1) {
            actionView.setOnClickListener(itemClickListener);
        }
        layout.addView(actionView);
        return actionView;
    }

    /**
     * Marks get no id and no listener, so they are display-only. The image is hidden when the mark
     * has no image.
     */
    private View addAuthorizationMark(LinearLayout layout, AuthorizationMark mark) {
        FragmentActivity activity = getActivity();
        View actionView = View.inflate(activity, R.layout.item_authorization_mark, null);

        ImageView valueView = actionView.findViewById(R.id.imgAuthorizationMark);
        if (mark.hasImage()) {
            valueView.setImageBitmap(mark.getBitmap());
        } else {
            valueView.setVisibility(View.GONE);
        }

        TextView lbl = actionView.findViewById(R.id.lblDescription);
        lbl.setText(mark.getCaption());

        layout.addView(actionView);
        return actionView;
    }

    /**
     * A listener is always attached; whether a tap does anything depends on the id matching a case
     * in onActionClicked. An icon of -1 hides the image. The tag is set only for a non-null
     * action.
     */
    private void addActionPoint(LinearLayout layActions, int id, int icon, String text, String subText, boolean lastPoint, String action) {
        FragmentActivity activity = getActivity();
        View actionView = View.inflate(activity, R.layout.item_action_point, null);
        actionView.setOnClickListener(itemClickListener);
        actionView.setId(id);
        if (action != null) actionView.setTag(action);

        ImageView image = actionView.findViewById(R.id.imgImage);
        if (icon == -1) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(icon);
        }

        actionView.setBackgroundResource(lastPoint ? R.drawable.bg_action_point_last_clickable : R.drawable.bg_action_point_clickable);
        TextView label = actionView.findViewById(R.id.lblDescription);
        AndroidUtils.setTextOrHide(label, text);

        label = actionView.findViewById(R.id.lblValue);
        // Sub-text equal to the main text is dropped so it is not shown twice. For example, text
        // "Telefon" with sub-text "Telefon" shows just one line. compareTo returning 0 means the
        // strings are equal.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(subText) && text.compareTo(subText) == 0)
            subText = null;

        // do not show "Google Plus" as sub-text
        if (TextUtils.equals(subText, "Google Plus"))
            subText = null;

        AndroidUtils.setTextOrHide(label, subText);
        layActions.addView(actionView);
    }

    /**
     * Uses a threshold of 20 characters. A short label is kept to one line with no weight; a
     * longer one allows 10 lines and takes its length as weight. The value gets one line only when
     * it is short and the label is long; otherwise it allows 10 lines with weight equal to its
     * length. For example, "Åpningstider" (12 chars) with a 40-char value gives the label weight 0
     * and the value weight 40, so the value takes the spare width.
     */
    private static void applyLabelLayout(TextView lbl, TextView val, String lblText, String valText) {
        LinearLayout.LayoutParams lp;

        // Empty or null text counts as length 0, which yields a zero weight in the weighted
        // branch.
        int lblSize = TextUtils.isEmpty(lblText) ? 0 : lblText.length();
        int valSize = TextUtils.isEmpty(valText) ? 0 : valText.length();

        if (lbl != null) {
            if (lblSize <= 20) {
                lbl.setMaxLines(1);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lbl.setMaxLines(10);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, lblSize);
            }

            lbl.setLayoutParams(lp);
            AndroidUtils.setTextOrHide(lbl, lblText);
        }

        if (val != null) {
            if (valSize <= 20 && lblSize > 20) {
                val.setMaxLines(1);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                val.setMaxLines(10);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, valSize);
            }

            val.setLayoutParams(lp);
            AndroidUtils.setTextOrHide(val, valText);
        }
    }

    /**
     * Builds a lookup request by id, asking for images sized to the device. The task runs only
     * when setLookupId accepts the id and a connection exists. A rejected id does nothing; no
     * connection shows an error dialog.
     */
    private void performSearch(String id) {
        SearchRequest search = new SearchRequest();
        search.reset();
        search.setSearchType((byte) 2);

        if (application.isTablet()) {
            search.setLoadMapImage(false);
            // Tablets request a third of the display width as image width. For example, a 1200 px
            // wide display gives 400.
            search.setImageWidth(AndroidUtils.getDisplayWidth(getActivity()) / 3);
        } else {
            // Phones load the map image at full display width.
            search.setLoadMapImage(true);
            search.setImageWidth(AndroidUtils.getDisplayWidth(getActivity()));
        }

        if (search.setLookupId(id)) {
            if (AndroidUtils.hasInternetConnection()) {
                new SearchTask(search).execute();
            } else {
                AndroidUtils.showErrorDialog(getActivity(), R.string.errNoInternetConnection, true);
            }
        }
    }

    /**
     * Only reachable from the route row, which is added only when the street address has a
     * coordinate. It passes that coordinate, the full address and the contact id.
     */
    private void showRoute() {
        if (searchResult != null) {
            AndroidUtils.openRouteMapIfReady(application, getActivity(), searchResult.getStreetAddress().getCoordinate(),
                    searchResult.getStreetAddress().getFullAddress(), searchResult.getId());
        }
    }

    /**
     * Opens a picker for a single contact item. The chosen contact arrives in onActivityResult
     * under READ_REQUEST_CODE.
     */
    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickContactIntent.setType("vnd.android.cursor.item/contact");
        startActivityForResult(pickContactIntent, READ_REQUEST_CODE);
    }

    private void navigate() {
        Coordinate coordinate = searchResult.getStreetAddress().getCoordinate();
        // Without a coordinate, the tap has no effect.
        if (coordinate != null) {
            AndroidUtils.navigateToLocation(getActivity(), coordinate);
        }
    }

    /**
     * onPreExecute shows a progress dialog on the main thread, doInBackground runs the request,
     * and onPostExecute dismisses the dialog and hands the result to onSearchResponse. The request
     * comes in through the constructor, so the execute arguments are ignored.
     */
    private class SearchTask extends AsyncTask<String,Void,ContactResult> {
        ProgressDialog progressDialog = null;
        SearchRequest request = null;

        public SearchTask(SearchRequest search) {
            request = search;
        }

        @Override
        protected ContactResult doInBackground(String... arg) {
            return request.searchForResult();
        }

        @Override
        protected void onPostExecute(ContactResult result) {
            // Any exception thrown while closing the dialog or handling the result is logged here
            // rather than propagated.
            try {
                progressDialog.dismiss();

                onSearchResponse(result);
            }catch (Exception ex){
                AppLogger.logException("FragmentLookupSearchResult.AsyncHijackSearchTask.onPostExecute", ex);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // requireActivity throws if the fragment is no longer attached when the task starts.
            progressDialog = AndroidUtils.showProgressDialog(requireActivity(), R.string.lblSearchProgressDetails);
        }
    }

    // Handle search result response from server
    private void onSearchResponse(ContactResult result) {
        // There are three outcomes. A success with a contact stores it as the application's
        // current contact and passes it to the listener. A success with the contact missing shows
        // an info dialog. A failure shows an error dialog and logs the server message. If
        // getOrCreateContact returns null, null is stored and the listener is not called.
        if (result.isSuccessful()) {
            if (!result.isContactMissing()) {
                Contact contact = result.getOrCreateContact();
                application.setCurrentContact(contact);
                if (contact != null && resultListener != null) {
                    resultListener.onSelected(contact);
                }
            } else {
                AndroidUtils.showInfoDialog(getActivity(), R.string.infoEmptySearchResult);
            }
        } else {
            AndroidUtils.showErrorDialog(getActivity(), R.string.errSearchError, true);
            AppLogger.logDebug(result.getErrorMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this fragment's picker request is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == READ_REQUEST_CODE) {
            if (data != null) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    int contactId = ContactSearch.queryContactId(getActivity(), contactData);
                    // A negative id means the picked URI did not resolve to a contact. Otherwise
                    // the entry is filled from the displayed contact, and the phone-book contact
                    // opens only when the update succeeds.
                    if (contactId >= 0) {
                        PhoneBookEntry contact2 = new PhoneBookEntry(searchResult);
                        if (contact2.updateContact(getActivity(), contactId)) {
                            ContactSearch.openContact(getActivity(), contactId);
                        }
                    }
                }
            }
        }
    }

    private void onActionClicked(View view) {
        // Rows built without a tag give null data here.
        String data = (String)view.getTag();

        // Most branches log an analytics event and then act. Each performAction call passes its
        // own integer together with the tag payload, the contact id and the telephony flag. Ids -1
        // and 0 match no case, so rows built with them do nothing.
        switch (view.getId()) {
            case ACTION_SHOW_MAP:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_OPEN_MAP, null);
                Analytics.addStatistic(8, searchResult.getId());
                AndroidUtils.openMap(getActivity());
                break;
            case ACTION_CALL_CELL:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_CALL_CELL, null);
                AndroidUtils.performAction(getActivity(), 2, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_NAVIGATE:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_NAVIGATE, null);
                navigate();
                break;
            case ACTION_SAVE_CONTACT:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_SAVE_CONTACT, null);
                ContactSearch.showAddContact(getActivity(), new PhoneBookEntry(searchResult), searchResult.getId());
                break;
            case ACTION_UPDATE_CONTACT:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_UPDATE_CONTACT, null);
                pickContact();
                break;
            case ACTION_SHARE_CONTACT:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_SHARE_CONTACT, null);
                AndroidUtils.shareText(requireActivity(), R.string.capShareConctact, searchResult.toShareText());
                break;
            case ACTION_SHOW_VIDEO:
                AndroidUtils.performAction(getActivity(), 5, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_SHOW_CREDIT_INFO:
                // This branch ignores the tag and opens a fixed page.
                AndroidUtils.openUrl(getActivity(), "https://www.1881.no/om/kredittrating/", R.string.capCustomerService, false);
                break;
            case ACTION_OPEN_FINANCES:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_FINANCES, null);
                // The URL comes from the contact rather than from the row's tag.
                AndroidUtils.openUrl(getActivity(), searchResult.getMoreInfoUrl(), R.string.capCustomerService, false);
                break;
            case ACTION_SEND_SMS:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_SMS, null);
                AndroidUtils.performAction(getActivity(), 1, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_SEND_EMAIL:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_EMAIL, null);
                AndroidUtils.performAction(getActivity(), 0, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_SHOW_ROUTE:
                Analytics.logEvent(Analytics.AnalyticsEvent.SEARCH_RESULT_SHOW_ROUTE, null);
                showRoute();
                break;
            case ACTION_LINK_CLICK:
                // Starts a new lookup with the tag as the id; the result reaches the listener
                // through SearchTask.
                performSearch(data);
                break;
            case 12:
                AndroidUtils.performAction(getActivity(), 4, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_OPEN_FACEBOOK:
                AndroidUtils.performAction(getActivity(), 6, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_OPEN_TWITTER:
                AndroidUtils.performAction(getActivity(), 7, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_OPEN_LINKEDIN:
                AndroidUtils.performAction(getActivity(), 8, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_OPEN_GOOGLE_PLUS:
                AndroidUtils.performAction(getActivity(), 9, data, searchResult.getId(), telephonyAvailable);
                break;
            case ACTION_OPEN_WEBSITE:
                AndroidUtils.performAction(getActivity(), 3, data, searchResult.getId(), telephonyAvailable);
                break;
        }
    }

    private void onImageClicked(View view) {
        // The phone label is the only TextView given contentClickListener, so a TextView tap means
        // dialing the number it displays.
        if (view instanceof TextView) {
            CharSequence text = ((TextView)view).getText();
            if (text != null) {
                Analytics.addStatistic(6, searchResult.getId());
                AndroidUtils.callPhone(getActivity(), text.toString());
            }
        } else if (view instanceof ImageView) {
            // The logo opens the website contact with the same performAction code as the website
            // row, and only when a website exists.
            if (view.getId() == R.id.imgLogo) {
                // The logo opens the website
                ContactPoint cp = searchResult.getWebsiteContact();
                if (cp != null) {
                    Analytics.addStatistic(5, searchResult.getId());
                    AndroidUtils.performAction(getActivity(), 3, cp.getValue(), searchResult.getId(), telephonyAvailable);
                }
            } else if (view.getId() == R.id.imgVideoThumbnail) {
                Analytics.addStatistic(14, searchResult.getId());
                AndroidUtils.performAction(getActivity(), 5, searchResult.getVideoUrl(), searchResult.getId(), telephonyAvailable);
            } else if (view.getId() == R.id.imgPhotoThumbnail) {
                // The viewer receives every photo under the extra key "ap". The thumbnail only has
                // this listener when there is more than one photo.
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityPhotoViewer.class);
                intent.putExtra("ap", searchResult.getPhotos());
                startActivity(intent);
            } else if (view.getId() == R.id.imgMap) {
                // Records a statistic for the contact's id and opens the map, just like the map
                // action row does.
                Analytics.addStatistic(8, searchResult.getId());
                AndroidUtils.openMap(getActivity());
            } else if (resultListener != null) {
                // Close button
                resultListener.onNothingFound();
            }
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so both listeners exist before
     * populateDetails attaches them, even though they are declared last.
     */
    private final View.OnClickListener itemClickListener = view -> onActionClicked(view);
    private final View.OnClickListener contentClickListener = view -> onImageClicked(view);
}
