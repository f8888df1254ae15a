/*
 * Watches call state for one incoming number and starts a CallNotifier only once. The notifier
 * gets code 2 if idle comes first and code 3 if offhook comes first. Other states are only seen by
 * the base class.
 */
package e.a.a.call;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.util.AppLogger;
import app.util.CallNotifier;

/**
 * PhoneStateListener som varsles hver gang status på en mobilsamtale er endret.
 * 
 * Rapporterer første idle- eller offhook-tilstand for det innkommende nummeret,
 * og slutter deretter å lytte.
 */
public class IncomingCallListener extends PhoneStateListener {
	private final Context mContext;
	private final String mPhoneNumber;
	/**
	 * Set once a notification has started, so callbacks arriving before listening stops cannot
	 * start a second CallNotifier.
	 */
	private boolean reported = false;
	
	public IncomingCallListener(Context p_oContext, String p_sIncommingNumber) {
		mContext = p_oContext;
		mPhoneNumber = p_sIncommingNumber;
	}

	@Override
	public void onCallStateChanged(int p_iState, String p_sNumber) {
		super.onCallStateChanged(p_iState, p_sNumber);
		
		try {
			switch (p_iState) {
			case TelephonyManager.CALL_STATE_IDLE:
				AppLogger.logInfo("ListenerIncommingCall.onCallStateChanged - idle: " + p_sNumber);
				
				if (!reported) {
					new CallNotifier(mContext, mPhoneNumber, 2).start();
					reported = true;
				}
				break;
			
			case TelephonyManager.CALL_STATE_OFFHOOK:
				AppLogger.logInfo("ListenerIncommingCall.onCallStateChanged - offhook: " + p_sNumber);
				
				if (!reported) {
					new CallNotifier(mContext, mPhoneNumber, 3).start();
					reported = true;
				}
				break;
			}
			
			// Unregisters only after reporting, so states such as ringing leave the listener
			// registered.
			if (reported) {
				TelephonyManager oTelephoneManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				oTelephoneManager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception ex) {
			AppLogger.logException("ListenerIncommingCall.onCallStateChanged", ex);
		}
	}
}
