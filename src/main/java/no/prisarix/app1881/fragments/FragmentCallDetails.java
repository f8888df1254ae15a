/*
 * Shows one call record taken from the hosting activity's intent: its name, phone number and
 * avatar, a column of clickable action rows and up to 50 call log entries. Each action row's view
 * id selects the branch taken in onActionPointClick, and its tag carries the formatted phone
 * number for that branch to use. A footer under the log asks for confirmation and then deletes the
 * listed calls and SMS messages. The "more info" row runs a background search; a found contact
 * becomes the application's current contact and is passed to resultListener. The activity result
 * starts as canceled and is set to OK by the actions that change or use the record.
 */
package no.prisarix.app1881.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.contact.CallRecord;
import app.contact.Contact;
import app.contact.PhoneBookEntry;
import app.contact.Coordinate;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.CallLogHelper;
import app.util.ContactSearch;
import app.util.SearchRequest;
import e.a.a.call.SearchCallback;
import e.a.a.search.ContactResult;

import java.util.ArrayList;
import java.util.Objects;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

/**
 * Viser detaljer for en samtale med handlinger og samtalelogg
 */
public class FragmentCallDetails extends Fragment {

    /**
     * Notified only when a search finds a contact; while it is null the contact is still stored on
     * the application.
     */
    private SearchCallback resultListener = null;
    private Application1881 app = null;
    private CallRecord callItem = null;
    private TextView nameView = null;
    private TextView phoneView = null;
    private ImageView avatarView = null;
    private LinearLayout actionPointsLayout = null;
    private LinearLayout callLogLayout = null;
    private ArrayList<CallRecord> callList = null;
    /**
     * Both colours are read in onCreateView before any log row is built, because addCallLogItem
     * uses them for the date text.
     */
    private int blackColor = 0;
    private int orangeColor = 0;

    //Ringer nummeret ved klikk på telefonnummeret, eller ber om sletting av loggen fra bunnteksten
    private final View.OnClickListener logClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A TextView (the phone label) dials its own text, and a LinearLayout click opens the
            // delete confirmation. Other view types do nothing.
            if (v instanceof TextView) {

                CharSequence value = ((TextView) v).getText();
                if (value != null) {
                    // Launch the native phone call application
                    AndroidUtils.callPhone(getActivity(), value.toString());
                }
            }
            else if (v instanceof LinearLayout) {
                AndroidUtils.showConfirmDialog(getActivity(), R.string.txtDeleteLog, deleteLogListener);
            }
        }
    };

    /**
     * The id becomes the view id and is switched on in onActionPointClick; formated becomes the
     * tag read back as the phone number. isLast picks the closing background for the final row.
     */
    private void addActionPoint(@NonNull LinearLayout aLayout, int id, int res, String sDescription, String sValue, boolean isLast, String formated) {

        View itemView = View.inflate(getActivity(), R.layout.item_action_point, null);

        itemView.setOnClickListener(actionPointClickListener);
        itemView.setId(id);
        if (formated != null) {
            itemView.setTag(formated);
        }

        ImageView imgIcon = itemView.findViewById(R.id.imgImage);
        imgIcon.setImageResource(res);
        // Depending if this is the last action point available then set background accordingly
        itemView.setBackgroundResource(isLast ? R.drawable.bg_action_point_last_clickable : R.drawable.bg_action_point_clickable);

        TextView lbldescriptionView = itemView.findViewById(R.id.lblDescription);
        AndroidUtils.setTextOrHide(lbldescriptionView, sDescription);

        // Only set the value if not equal to description
        if (!TextUtils.isEmpty(sDescription) && !TextUtils.isEmpty(sValue) && sDescription.compareTo(sValue) == 0) {
            sValue = null;
        }

        // This literal value is never shown; setTextOrHide gets null, as it does for a duplicate.
        sValue = TextUtils.equals(sValue, "Google Plus") ? null : sValue;

        TextView lblValueView = itemView.findViewById(R.id.lblValue);
        AndroidUtils.setTextOrHide(lblValueView, sValue);

        aLayout.addView(itemView);
    }

    private void addCallLogItem(@NonNull LinearLayout aLayout, CallRecord aDetails) {

        View itemView = View.inflate(getActivity(), R.layout.item_call_log, null);

        // Set up actual callitem UI
        ImageView imgCall = itemView.findViewById(R.id.imgCallImage);
        imgCall.setImageResource(aDetails.getCallIcon());

        TextView lblDateView = itemView.findViewById(R.id.lblDate);
        lblDateView.setText(aDetails.getDateLabel());
        // Call type 2 gets an orange date and every other type gets a black one.
        lblDateView.setTextColor(aDetails.getCallType() == 2 ? orangeColor : blackColor);

        TextView lblTimeView = itemView.findViewById(R.id.lblTime);
        lblTimeView.setText(aDetails.getTimeLabel());

        //If this is a SMS call then indicate that this call log item can be clicked to start the thread
        if (aDetails.isSms()) {
            TextView lblSMSView = itemView.findViewById(R.id.lblSMS);
            lblSMSView.setVisibility(View.VISIBLE);
            //Add the SMS object and then add a click listner that can invoke a new SMS activity
            itemView.setTag(aDetails);
            itemView.setOnClickListener(callItemClickListener);
        }
        aLayout.addView(itemView);
    }

    //Oppretter en meny hvor det er strings som kreves, skjuler handlinger som ikke er tilgjengelige
    private void buildActionPoints() {

        try {
            // The rows are cleared first, so a rebuild does not add them twice.
            actionPointsLayout.removeAllViews();

            String formated;

            // Only the call and message rows get the formatted phone as their tag, because only
            // their click branches read it.
            if (callItem.isPhoneValid()) {

                formated = callItem.getFormattedPhone();
                //Meny 1 Ring
                addActionPoint(actionPointsLayout, 9, R.drawable.ic_phone, "Ring telefon", callItem.getPhoneText(), false, formated);
                //Meny 2 Send en melding
                addActionPoint(actionPointsLayout, 7, R.drawable.ic_sms, "Send melding", callItem.getPhoneText(),false, formated);
            }
            // getLocationQuality returns 0 when there is no position or the last one is more than
            // two minutes old, so the map, route and navigate rows need both a record coordinate
            // and a recent device position.
            if (callItem.hasCoordinate() && app.getLocationQuality() > 0) {
                //Meny 3
                addActionPoint(actionPointsLayout, 1, R.drawable.ic_map, "Vis i kart", callItem.getStreetName(), false , null);
                //Meny 4 Veibeskrivelser
                addActionPoint(actionPointsLayout, 2, R.drawable.ic_route, "Veibeskrivelse", "Herfra til "  + callItem.getStreetName(), false, null);
                //Meny 5
                addActionPoint(actionPointsLayout,3, R.drawable.ic_navigate,"Naviger", "Herfra til "   + callItem.getStreetName(), false, null );
            }
            //Meny 6 Lagre til kontakter
            addActionPoint(actionPointsLayout, 4, R.drawable.ic_contact, "Lagre kontakt", null, false, null);
            // This uses the same condition startSearchTask needs to build a listing-id or phone
            // lookup.
            if (callItem.hasListingId() || callItem.hasPhone()) {
                addActionPoint(actionPointsLayout, 10, R.drawable.ic_1881_bw, "Se mer info fra Nummerinfo", null, false, null);
            }
            // Meny 9 Del kontakt
            addActionPoint(actionPointsLayout, 5, R.drawable.ic_mnu_share, "Del kontakt", null, true, null);

        } catch (Exception e) {
            AppLogger.logContextException(getActivity(),  "FragmentCallDetails.BuildActionPointLayout", e);
        }
    }

    //Bygger visningen av samtaleloggen
    private void buildCallLog(ArrayList<CallRecord> aCallList) {

        try {
            callLogLayout.removeAllViews();
            // With a null or empty list, the layout is left empty, with no header and no delete
            // footer.
            if (aCallList == null || aCallList.size() <= 0) {
                return;
            }

            int itemCounter = aCallList.size();

            View headerView = View.inflate(getActivity(), R.layout.item_call_log_header, null);

            // For example, 120 records cap itemCounter at 50 and switch the header to the 50-calls
            // caption; the loop then stops after the 50th row. With 30 records, all rows are shown
            // under the default header.
            if (itemCounter > 50) {
                itemCounter = 50;
                TextView txtDescription = headerView.findViewById(R.id.lblDescription);
                if (txtDescription != null)
                    txtDescription.setText(R.string.capCalls50);
            }
            callLogLayout.addView(headerView);

            for (CallRecord item : aCallList) {
                addCallLogItem(callLogLayout, item);
                itemCounter--;

                if (itemCounter <=0) break;
            }

            // Bunntekst for sletting av loggen
            View footerView = View.inflate(getActivity(), R.layout.item_call_log_footer, null);
            // Set the on-click listener for this element
            footerView.setOnClickListener(logClickListener);
            // The footer is added only when there was at least one record, so deletion cannot be
            // offered for an empty log.
            callLogLayout.addView(footerView);


        } catch (Exception e) {
            AppLogger.logContextException(getActivity(),  "FragmentCallDetails.BuildCallLogLayout", e);
        }
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {

        AppLogger.logInfo("FragmentCallDetails.InitFragment") ;
        // The cast requires fragment_call_details to have a LinearLayout root; any other root
        // throws here.
        final LinearLayout view = (LinearLayout)inflater.inflate(R.layout.fragment_call_details, container, false);

        if( view  !=  null){
            nameView = view.findViewById(R.id.lblName);
            phoneView = view.findViewById(R.id.lblPhone);
            avatarView = view.findViewById(R.id.imgAvatar);
            actionPointsLayout = view.findViewById(R.id.layActionPoints);
            callLogLayout = view.findViewById(R.id.layCallLog);
        }
        return view;
    }

    private void navigate() {

        if (callItem != null) {
            //Starter navigasjon til koordinaten
            Coordinate coordinate = callItem.getCoordinate();

            if (coordinate!= null)
            {
                AndroidUtils.navigateToLocation(getActivity(), coordinate);
            }
        }
    }

    /**
     * There are three outcomes: a found contact is stored and passed on, a successful search with
     * no contact shows an info dialog, and a failed search shows an error dialog and logs the
     * message.
     */
    private void handleSearchResult(@NonNull ContactResult result) {
        if (result.isSuccessful()) {
            if (!result.isContactMissing()) {
                // The contact is stored on the application even when it is null, but the listener
                // is called only for a non-null contact.
                Contact session = result.getOrCreateContact();
                app.setCurrentContact(session);
                if (session != null && resultListener != null) {
                    resultListener.onSelected(session);
                }
            } else {
                AndroidUtils.showInfoDialog(getActivity(), R.string.infoEmptySearchResult);
            }
        } else {
            AndroidUtils.showErrorDialog(getActivity(), R.string.errSearchError, true);
            AppLogger.logDebug(result.getErrorMessage());
        }
    }

    /**
     * Søker opp mer informasjon i bakgrunnen og viser en fremdriftsdialog mens søket pågår
     */
    private class CallDetailsSearchTask extends AsyncTask<String, Void, ContactResult> {

        /**
         * Created in onPreExecute on the main thread before the background work starts, so it is
         * set by the time onPostExecute or onCancelled runs.
         */
        ProgressDialog progressDialog;
        SearchRequest searchRequest;

        public CallDetailsSearchTask(SearchRequest request) {
            progressDialog = null;
            searchRequest = request;
        }

        @Override
        protected  ContactResult doInBackground(String... param) {
            // Runs off the main thread and makes no view calls; the result is passed to
            // onPostExecute on the main thread.
            return searchRequest.searchForResult();
        }

        @Override
        protected void onPostExecute( ContactResult result) {
            // Any failure while dismissing the dialog or handling the result, for example after
            // the fragment is detached, is logged and swallowed.
            try {
                //Dismiss progress dialog
                progressDialog.dismiss();
                handleSearchResult(result);

            } catch (Exception e) {
                AppLogger.logContextException(getActivity(),  "FragmentCallDetails.AsyncHijackSearchTask.onPostExecute", e);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Show a simple progress dialog while waiting
            progressDialog = AndroidUtils.showProgressDialog(requireActivity(), R.string.lblSearchProgressDetails);
        }
    }

    /**
     * A listing id takes priority over the phone number, using type 2 lookup by id and type 3 by
     * number. Without either, no search runs and nothing is shown.
     */
    private void startSearchTask() {
        if (callItem != null) {
            SearchRequest searchRequest = new SearchRequest();
            // The request is reset before a type is set, so only one of lookup id or number drives
            // the search.
            searchRequest.reset();
            if (callItem.hasListingId()) {
                searchRequest.setSearchType((byte) 2);
                searchRequest.setLookupId(callItem.getListingId());
            }
            else if (callItem.hasPhone()){
                searchRequest.setSearchType((byte) 3);
                searchRequest.setNumber(callItem.getFormattedPhone());
            }
            // This is false when the record has neither a listing id nor a phone, so no task and
            // no dialog are started.
            if (searchRequest.hasRequiredParam()) {

                // Without a connection, an error dialog is shown instead of starting the task.
                if (AndroidUtils.hasInternetConnection()) {
                    new CallDetailsSearchTask(searchRequest).execute();
                } else {
                    AndroidUtils.showErrorDialog(getActivity(), R.string.errNoInternetConnection, true);
                }
            }
        }
    }

    private void showCallItem() {

        try {
            if (callItem != null) {
                nameView.setText(callItem.getName());
                if (callItem.isPhoneValid()) {
                    phoneView.setText(callItem.getPhoneText());
                    // Set the on-click listener for this element
                    phoneView.setOnClickListener(logClickListener);
                } else {
                    phoneView.setVisibility(View.GONE);
                }
                // A listing id always shows the directory avatar, even if the phonebook photo
                // exists; a photo that fails to load falls back to the default avatar.
                if (callItem.hasListingId()) {
                    avatarView.setImageResource(R.drawable.ic_avatar_1881);
                } else {
                    if (callItem.hasPhoto()) {
                        // Bind the avatar for the contact
                        Bitmap thumbnail = PhoneBookEntry.loadPhoto(getActivity(), callItem.getPhotoId());

                        if (thumbnail != null) {
                            avatarView.setImageBitmap(thumbnail);
                        } else {
                            avatarView.setImageResource(R.drawable.ic_avatar);
                        }
                    } else {
                        avatarView.setImageResource(R.drawable.ic_avatar);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logContextException(getActivity(),  "FragmentCallDetails.ShowCallItemInformation", e);
        }
        // Build the different action points for call item
        buildActionPoints();
        // The log is built only for a non-empty list; buildCallLog also checks this case.
        if (callList != null && callList.size() > 0) {
            buildCallLog(callList);
        }
    }

    private void showRoute() {
        if (callItem != null) {
            // The record's coordinate and address are handed over together with the application,
            // whose position state the helper receives.
            AndroidUtils.openRouteMapIfReady(app, getActivity(), callItem.getCoordinate(), callItem.getAddress(), null);
        }
    }

    public void setResultListener(SearchCallback resultListener) {
        this.resultListener = resultListener;
    }

    private void onCallLogItemClick(View v) {

        if (v instanceof LinearLayout) {

            // The tag is the CallRecord that addCallLogItem attached to SMS rows; rows without one
            // give null and are ignored.
            final CallRecord details = (CallRecord) v.getTag();

            if (details != null) {

                //Handles the click event on the SMS item.
                AndroidUtils.openSmsThread(getActivity(), details.getThreadId(), details.getName(), details.getDetail());
            }
        }
    }

    private final View.OnClickListener callItemClickListener = this::onCallLogItemClick;

    private void onDeleteLogConfirmed(DialogInterface dialog, int which) {

        boolean deleted = false;
        // Both deletions run on the same list; the list is cleared only if at least one of them
        // reports success.
        if (callList != null) {
            deleted = CallLogHelper.deleteCallLogs(getActivity(), callList);
            // The non-short-circuit |= makes sure SMS deletion still runs after call log deletion
            // has succeeded.
            deleted |= CallLogHelper.deleteSmsMessages(getActivity(), callList);
            if (deleted) {
                callList = null;
            }
        }
        // The log is rebuilt afterwards; a null list leaves it empty, and a failed deletion shows
        // the same rows again. The result is set to OK either way.
        buildCallLog(callList);
        requireActivity().setResult(Activity.RESULT_OK);
    }

    private final DialogInterface.OnClickListener deleteLogListener = (dialog, which) -> onDeleteLogConfirmed(dialog, which);

    private void onActionPointClick(View v) {
        // This is the formatted phone for the call and message rows and null for the other rows.
        String phone = (String)v.getTag();

        // Cases that end with break (save contact, message, call) mark the activity result OK;
        // cases that return leave it unchanged.
        switch (v.getId()) {

            case 1://Vis kart
                AndroidUtils.openMapForItem(getActivity(), callItem);
                return;
            case 2://Veibeskrivelse
                showRoute();
                return;
            case 3://Naviger
                navigate();
                return;
            case 4: //Lagre kontakt
                ContactSearch.showAddContact(getActivity(), new PhoneBookEntry(callItem), callItem.getListingId());
                break;
            case 5:// Del kontakt
                AndroidUtils.shareText(requireActivity(), R.string.capShareConctact, callItem.buildShareText());
                return;
            case 7:// Send melding
                AndroidUtils.performAction(getActivity(), 1, phone, callItem.getListingId(), true);
                break;
            case 8:
                AndroidUtils.performAction(getActivity(), 0, phone, callItem.getListingId(), true);
                return;
            case 9://Ring
                AndroidUtils.performAction(getActivity(), 2, phone, callItem.getListingId(), true);
                break;
            case 10://Se mer info
                startSearchTask();
                return;
            default:
                return;
        }

        requireActivity().setResult(Activity.RESULT_OK);
    }

    private final View.OnClickListener actionPointClickListener = this::onActionPointClick;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLogger.logContext(getActivity(), "FragmentCallDetails - onCreateView");

        // The result defaults to canceled, so the caller sees OK only after an action or a
        // deletion sets it.
        requireActivity().setResult(Activity.RESULT_CANCELED);
        // requireNonNull throws if the fragment is not attached to an activity.
        app = (Application1881) Objects.requireNonNull(getActivity()).getApplication();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The record and list travel as serializable extras under the keys "ici" and "icl"; an
            // extra of the wrong type makes the list fall back to null.
            callItem = (CallRecord) intent.getSerializableExtra("ici");
            try {
                callList = (ArrayList<CallRecord>) intent.getSerializableExtra("icl");
            } catch (Exception e) {
                callList = null;
            }
        }
        if (callList == null) {
            AppLogger.logContextWarning(getActivity(), "m_aCallList - NULL!");
        }
        if (callItem == null) {
            AppLogger.logContextWarning(getActivity(), "m_oCurrentCallItem - NULL!");
        }
        blackColor = getResources().getColor(R.color.Black);
        orangeColor = getResources().getColor(R.color.Orange);

        View view = initViews(inflater, container);
        AppLogger.logContext(getActivity(), "FragmentCallDetails - InitFragment - OK");

        // This must run after initViews, because showCallItem writes into the views it looks up.
        showCallItem();
        AppLogger.logContext(getActivity(), "FragmentCallDetails - ShowCallItemInformation - OK");

        return view;
    }

}
