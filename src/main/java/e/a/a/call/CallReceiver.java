package e.a.a.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.util.AppLogger;

/**
 * Mottar telefonens kringkastinger om samtaler.
 * 
 * Et innkommende nummer som ringer får en IncomingCallListener, et nummer som slås
 * får en OutgoingCallListener. Lytteren følger samtalens status og slutter selv å lytte.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context p_oContext, Intent p_oIntent) {
		try {
			// The listener outlives this call, so it keeps the application context.
			Context oContext = p_oContext.getApplicationContext();
			PhoneStateListener oListener = null;

			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(p_oIntent.getAction())) {
				String sNumber = p_oIntent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (sNumber != null) {
					oListener = new OutgoingCallListener(oContext, sNumber);
				}
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(p_oIntent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				// The phone also sends the ringing state without the number; only the one with it
				// gets a listener.
				String sNumber = p_oIntent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (sNumber != null) {
					oListener = new IncomingCallListener(oContext, sNumber);
				}
			}

			if (oListener != null) {
				TelephonyManager oTelephoneManager = (TelephonyManager)oContext.getSystemService(Context.TELEPHONY_SERVICE);
				oTelephoneManager.listen(oListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception ex) {
			AppLogger.logException("CallReceiver.onReceive", ex);
		}
	}
}
