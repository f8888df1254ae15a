/*
 * Shows a full-screen dialog above the lock screen for a SearchResult passed as a serializable
 * extra. It displays the main contact's name, number and logo, followed by one row for each
 * contact in the result list. Numbers can be tapped only when the app reports telephony. A tap
 * records statistic 16 and dials the shown text, and showing a successful result records statistic
 * 15. onPause finishes the activity, so the dialog does not come back once it loses the
 * foreground.
 */
package no.prisarix.app1881.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.Analytics;
import app.contact.Contact;
import app.contact.ContactPoint;
import app.contact.LogoInfo;
import e.a.a.search.SearchResult;
import app.util.AndroidUtils;
import app.util.AppLogger;

import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewActionBar1881;

@SuppressLint({"WrongConstant","InflateParams"})
public class ActivityHijackDialog extends Activity {
	
	// Null when the intent had no result. In that case bindViews only sets up the action bar.
	private SearchResult result = null ;
	
    private Application1881 app = null ;
    // Set in bindViews just before populateResults, which adds rows to it.
    private LinearLayout resultContainer = null ;
	
	// Inflates one row for each contact and appends it to resultContainer. It relies on result and
	// resultContainer being set, which bindViews ensures by calling it last. A contact without a
	// preferred contact point shows placeholder text instead of a number. An exception is logged
	// and ends the loop, keeping the rows already added.
	private void populateResults () {
		
		try {
	    	ArrayList<Contact> resultList = result.getResultList () ;
	    	
	    	ImageView imageView ;	    	
	    	TextView text, textPhone ;
	    	
	    	if (resultList != null) {
	    		for (Contact contact : resultList) {
	    			
	          		View resultLayout = View.inflate (this, R.layout.item_hijack_contact, null) ;
	
					text = resultLayout.findViewById (R.id.lblName) ;
					text.setText (contact.getName ()) ;
					
					text = resultLayout.findViewById (R.id.lblAddress) ;
					text.setText (contact.getAddress ()) ;
					
					ContactPoint contactPoint = contact.getPreferredContact () ;
					String sNumber = "ukjent nummer" ;
					if (contactPoint != null) {
						sNumber = contactPoint.getDisplayValue () ;
					}
					// With telephony, the phone label is shown and clickable, with the contact as
					// its tag. Otherwise the tablet label shows the number with no click listener.
					if (app.isTelephonyAvailable ()) {
						textPhone = resultLayout.findViewById (R.id.lblPhone_onPhone) ;
						textPhone.setVisibility (View.VISIBLE) ;
						textPhone.setText (sNumber) ;
						textPhone.setOnClickListener (clickListener) ;
						textPhone.setTag (contact) ;
						
						textPhone = resultLayout.findViewById (R.id.lblPhone_onTablet) ;
						textPhone.setVisibility (View.GONE) ;					
					} else {
						textPhone = resultLayout.findViewById (R.id.lblPhone_onPhone) ;
						textPhone.setVisibility (View.GONE) ;
						textPhone.setOnClickListener (null) ;
						
						textPhone = resultLayout.findViewById (R.id.lblPhone_onTablet) ;
						textPhone.setVisibility (View.VISIBLE) ;
						textPhone.setText (sNumber) ;					
					}
					imageView = resultLayout.findViewById (R.id.imgLogo) ;					
					LogoInfo logo = contact.getLogo () ;
					Bitmap bitmap ;
					// The logo view is hidden unless the contact has a logo with a bitmap.
					if (logo != null) {
						bitmap = logo.getBitmap () ;
						if (bitmap != null) {
							imageView.setImageBitmap (bitmap) ;
							imageView.setVisibility (View.VISIBLE) ;
						} else {
							imageView.setVisibility (View.GONE) ;														
						}
					} else {
						imageView.setVisibility (View.GONE) ;						
					}					
					resultContainer.addView (resultLayout) ;
	    		}
	    	}		
		} catch (Exception oException) {
			AppLogger.logContextException (this, "ActivityHijackDialog - BuildResults", oException) ;
		}
	}
	
	private void bindViews () {
		
    	Resources res = getResources () ;
    	if (res != null) {
    		
    		ViewActionBar1881 actionBarView = (ViewActionBar1881) findViewById (R.id.idActionBar) ;
    		actionBarView.setTitle (R.string.txtNoAnswer) ;
    		actionBarView.setShowUp (false) ;
    		actionBarView.addAction ((byte) 7) ;        	
        	
        	// Nothing beyond the action bar is filled in unless the result exists and is
        	// successful.
        	if ((result != null) && result.isSuccessful ()) {
        		
        		Analytics.addStatistic (15, result.getContactId ()) ;
        		
        		resultContainer = (LinearLayout) findViewById (R.id.idLayout) ;        			
        		
        		TextView text = (TextView) findViewById (R.id.lblName) ;
        		text.setText (result.getContactName ());

        		String sNumber = result.getPhoneNumber () ;
    			if (app.isTelephonyAvailable ()) {
    				text = (TextView) findViewById (R.id.lblPhone_onPhone) ;
    				text.setVisibility (View.VISIBLE) ;
    				text.setText (sNumber) ;
    				text.setOnClickListener (clickListener) ;
    				// getOrCreateContact supplies the tag, so a tap can record statistic 16 with
    				// that contact's id.
    				text.setTag (result.getOrCreateContact ()) ;
    				
    				text = (TextView) findViewById (R.id.lblPhone_onTablet) ;
    				text.setVisibility (View.GONE) ;					
    			} else {
    				text = (TextView) findViewById (R.id.lblPhone_onPhone) ;
    				text.setVisibility (View.GONE) ;
    				text.setOnClickListener (null) ;
    				
    				text = (TextView) findViewById (R.id.lblPhone_onTablet) ;
    				text.setVisibility (View.VISIBLE) ;
    				text.setText (sNumber) ;					
    			}
    			ImageView imageView = (ImageView) findViewById (R.id.imgLogo) ;					
    			LogoInfo logo = result.getContactLogo () ;
    			Bitmap bitmap ;
    			if (logo != null) {
    				bitmap = logo.getBitmap () ;
    				if (bitmap != null) {
    					imageView.setImageBitmap (bitmap) ;
    					imageView.setVisibility (View.VISIBLE) ;
    				} else {
    					imageView.setVisibility (View.GONE) ;														
    				}
    			} else {
    				imageView.setVisibility (View.GONE) ;						
    			}

    			populateResults () ;
        	}
    	}
	}

	private final View.OnClickListener clickListener = v -> onItemClick (v) ;

	private void onItemClick (View view) {
		
		String sNumber ;		
		// Dials whatever text the tapped view shows. The statistic is recorded only when the tag
		// is a Contact, but the call is made either way.
		if (view instanceof TextView) {
			TextView numberField = (TextView) view ;
			CharSequence number = numberField.getText () ;
			if (number != null) {
				if (numberField.getTag () instanceof Contact) {
					Contact contact = (Contact) numberField.getTag () ;
					Analytics.addStatistic (16, contact.getId ()) ;
				}
				sNumber = number.toString () ;
				AndroidUtils.callPhone (this, sNumber) ;
			}
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
    	
		super.onCreate (savedInstanceState) ;
		
    	getWindow ().addFlags (
    			LayoutParams.FLAG_SHOW_WHEN_LOCKED 
    			| LayoutParams.FLAG_TURN_SCREEN_ON
    			| LayoutParams.FLAG_DISMISS_KEYGUARD) ;

    	app = (Application1881) getApplication () ;    	
    	
    	Intent intent = getIntent () ;
    	if (intent != null) {
    		// Null when the extra is absent. The cast fails if the extra holds another type.
    		result = (SearchResult) intent.getSerializableExtra("mix") ;
    	}
		AppLogger.logContext (this, "ActivityHijackDialog - onCreate - Result: " + (result != null ? result.toString () : "No result!")) ;

    	setContentView (R.layout.activity_hijack_dialog) ;
    	bindViews () ;
	}
	
	@Override
	protected void onDestroy () {

		super.onDestroy () ;
		AppLogger.logContext (this, "ActivityHijackDialog - onDestroy") ;
	}

	@Override
	protected void onPause () {

		super.onPause () ;		
		AppLogger.logContext (this, "ActivityHijackDialog - onPause") ;
		// Because the activity finishes on pause, the dialog is gone as soon as any other activity
		// comes to the front.
		finish () ;
	}
}
