/*
 * Creates or updates a phone-book contact that collects salesperson numbers, started from the add
 * button. The click path checks the connection and looks for an existing contact by its display
 * name. If none exists, it settles on an account automatically or through a picker dialog. Each
 * successful path starts SalesmanLoadTask, which loads the list off the main thread and hands it
 * to onSalesmenLoaded. That method writes the contact and reports success or shows an error
 * dialog. salesmanId and selectedAccount carry the choice made before the task into its
 * completion.
 */
package no.prisarix.app1881.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.contact.AccountOption;
import app.contact.PhoneBookEntry;
import app.contact.PhoneNumber;
import e.a.a.search.SalespersonLoader;
import app.util.AndroidUtils;
import app.util.ContactSearch;

import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewActionBar1881;

@SuppressWarnings("deprecation")
public class ActivitySalesmanList extends Activity {

	/**
	 * The progress dialog is shown in onPreExecute and dismissed both on completion and on
	 * cancellation. The task ignores its string parameters.
	 */
	private class SalesmanLoadTask extends AsyncTask<String, Void, SalespersonLoader> {
		ProgressDialog progressDialog = null;

		@Override
		protected SalespersonLoader doInBackground(String... params) {
			SalespersonLoader loader = new SalespersonLoader();
			loader.load();
			return loader;
		}

		@Override
		protected void onPostExecute(SalespersonLoader result) {
			progressDialog.dismiss();
			onSalesmenLoaded(result);
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = AndroidUtils.showProgressDialog(ActivitySalesmanList.this, R.string.lblSearchSalesman);
		}
	}
	
	/**
	 * 0 means no existing contact was found, so onSalesmenLoaded inserts a contact instead of
	 * updating one.
	 */
	private int salesmanId = 0;
	private AccountOption selectedAccount = null;
	private Application1881 app = null;
	private Button addButton = null;

	private void startAddSalesman() {
		
		int msgId;
		
		if(AndroidUtils.hasInternetConnection()){
			
			// Search for the warning contact
			ContactSearch contactSearch = new ContactSearch(this);
			if(contactSearch.searchByName("VARSEL: TELEFONSALG") > 0)
				salesmanId = contactSearch.first().getId();
			else
				salesmanId = 0;
			
			if(salesmanId != 0){
				// Contact exists!
				new SalesmanLoadTask().execute();
				return;
			}

			// Reached only when no existing contact was found; selectedAccount is only read when
			// inserting.
			ArrayList<AccountOption> options = AccountOption.loadGoogleAccounts(this);
			selectedAccount = app.pickAlternativeEntry(options);
			
			if(selectedAccount != null){
				new SalesmanLoadTask().execute();
				return;
			}

			// With accounts but no automatic choice, the user picks one, and onAccountPicked
			// stores it and starts the load. With no accounts at all, this falls through to the
			// no-accounts error.
			if(options.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.capSelectAccount));
				builder.setItems(AccountOption.toCharSequences(options), (dialog, which) -> onAccountPicked(options, dialog, which));
				builder.create().show();
				return;
			}

			msgId = R.string.errNoAccounts;
		}else
			msgId = R.string.errNoInternetConnection;
		
		// Show a generic error message
		AndroidUtils.showErrorDialog(this, msgId, true);
	}

	private void initView(int titleId) { 
		
		setContentView(R.layout.activity_salesman_list);
	
		ViewActionBar1881 abar = (ViewActionBar1881) findViewById(R.id.idActionBar);
		if (abar != null) {
			abar.setTitle(titleId);
			abar.addAction((byte) 0);
			if (!app.isTablet())
				abar.addAction((byte) 4);
		}

		addButton = (Button) findViewById(R.id.btnAddSalesmanList);
		addButton.setOnClickListener(addClickListener);
	}
	
	private void onAccountPicked(ArrayList<AccountOption> options, DialogInterface dialog, int which) {
		selectedAccount = options.get(which);
		(new SalesmanLoadTask()).execute();
	}
	
	private final View.OnClickListener addClickListener = v -> onAddClicked(v);
	
	private void onAddClicked(View view) { startAddSalesman(); }

    private void onSalesmenLoaded(SalespersonLoader loader) {
    	int msgId;
     	
     	// A failed load shows the list error. A loaded but empty list returns without saving and
     	// without any message.
     	if(loader.isLoaded()){
     		
     		ArrayList<PhoneNumber> crmList = loader.getSalespersons();

     		// Nothing to save
     		if(crmList.size() <= 0)
     			return;

     		PhoneBookEntry contact = new PhoneBookEntry();
    		contact.setDisplayName("VARSEL: TELEFONSALG");
     		
    		for(PhoneNumber phone : crmList)
    			contact.addPhone(phone);
    		
    		// Insert or update the warning contact
    		if(salesmanId == 0){
    			contact.insertContact(ActivitySalesmanList.this, selectedAccount);
    			salesmanId = contact.getId();
    		} else
    			contact.updateContact(ActivitySalesmanList.this, salesmanId);
    		
    		// Done saving
    		if(salesmanId > 0){
    			addButton.setEnabled(false);
    			AndroidUtils.showToast(this, R.string.txtSalesmanConfirm, false);
    			return;
    		}
    		
    		msgId = R.string.errSalesmanAdd;
     	} else
     		msgId = R.string.errSalesmanList;
 
    	// Show a generic error message
    	AndroidUtils.showErrorDialog(this, msgId, true);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		app = (Application1881) getApplication();
		
		// Initialize the activity
		initView(R.string.lblWarningSales);
	}
	
    @Override
    public void onStart() {
        super.onStart();

		Application1881.sendViewEvent("other");
    }
}
