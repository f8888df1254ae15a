/*
 * Shows a small confirmation dialog for a reminder about a contact, above the lock screen, and on
 * OK carries out the chosen action. onCreate reads the action type, name and number from the
 * intent extras, fills in the labels and connects both buttons to one listener. OK runs
 * performAction and closes the dialog only when that reports success, while Cancel always closes
 * it.
 */
package no.prisarix.app1881.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import app.util.AndroidUtils;

import no.prisarix.app1881.R;

@SuppressLint("WrongConstant")
public class ActivityAlarmDialog extends Activity {
	
	/**
	 * 0 calls the number, 2 sends an SMS and 1 adds a calendar event. The same value is the index
	 * into the reminder action labels.
	 */
	private int actionType = 0 ;
	private String contactName = null ;
	private String phoneNumber = null ;
	
	/**
	 * Return true if everything went well and false otherwise.
	 */
	private boolean performAction () {
		
		// With no number, calls and SMS show a toast and return false, so the dialog stays open.
		// Any other action type also returns false.
		switch (actionType) {
			case 0 :
				if (phoneNumber != null) {					
					AndroidUtils.callPhone (this, phoneNumber) ;
					return true ;
				} else {
					AndroidUtils.showToast (this, R.string.errNoPhoneNumber, true) ;
				}
				break ;
				
			case 2 :
				if (phoneNumber != null) {
					AndroidUtils.sendSms (this, phoneNumber) ;
					return true ;
				} else {
					AndroidUtils.showToast (this, R.string.errNoPhoneNumber, true) ;
				}
				break ;
			
			case 1 :
				return AndroidUtils.addCalendarEvent (this, "M\u00f8te med " + contactName) ;				
		}
		return false ;
	}
	
	private void bindViews () {
		
		Resources res = getResources () ;
		if (res != null) {
			
			TextView label ;
			String [] arActionLabels = res.getStringArray (R.array.array_item_reminder_actions) ;

			label = (TextView) findViewById (R.id.lblCaption) ;
			// actionType must be a valid index into the label array, otherwise this access throws.
			label.setText (arActionLabels [actionType]) ;

			label = (TextView) findViewById (R.id.lblName) ;
			label.setText (contactName) ;
			
			((Button) findViewById (R.id.btnOk)).setOnClickListener (clickListener) ;
			((Button) findViewById (R.id.btnCancel)).setOnClickListener (clickListener) ;
		}
	}

	private final View.OnClickListener clickListener = v -> onButtonClick (v) ;

	private void onButtonClick (View view) {
		
		boolean close = false ;
		if (view.getId () == R.id.btnOk) {
			// User has selected to continue the action.
			close = performAction () ;
		} else if (view.getId () == R.id.btnCancel) {
			// User has selected to cancel.
			close = true ;
		}
		if (close) {
			finish () ;
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate (savedInstanceState) ;
		
		// Lets the dialog appear above the lock screen and turn the display on when it starts.
		getWindow ().addFlags (LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| LayoutParams.FLAG_TURN_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD) ;

		Intent intent = getIntent() ;
		if (intent != null) {
			// Missing extras keep the defaults: action 0 and no number.
			actionType = intent.getIntExtra("mix", actionType) ;
			contactName = intent.getStringExtra("nam") ;
			phoneNumber = intent.getStringExtra("phn") ;
		}
		
		if (contactName == null) {contactName = "ukjent navn" ;}
		
		// The layout must be set before bindViews looks up its views.
		setContentView (R.layout.activity_alarm_dialog) ;
		bindViews () ;
	}
}
