package e.a.a.call;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.util.AppLogger;
import app.util.CallNotifier;
import app.util.HijackCheck;

/**
 * PhoneStateListener som varsles hver gang status på en mobilsamtale er endret.
 * 
 * Merker seg når man er i offhook ved et utgående anrop. Ved idle etter en slik
 * offhook rapporteres samtalen med varigheten siden lytteren ble opprettet,
 * og lytteren slutter å lytte.
 */
public class OutgoingCallListener extends PhoneStateListener {
	private final long mStartTime;
	private final String phoneNumber;
	private boolean offHookSeen = false;
	private final Context context;

	public OutgoingCallListener(Context p_oContext, String p_sOutgoingNumber) {
		context = p_oContext;
		phoneNumber = p_sOutgoingNumber;
		// The duration counts from construction, not from offhook, so it includes dialing and
		// ringing.
		mStartTime = System.currentTimeMillis();

		AppLogger.logInfo("ListenerOutgoingCall.Create - p_sOutgoingNumber");
	}

	@Override
	public void onCallStateChanged(int p_iState, String p_sNumber) {
		super.onCallStateChanged(p_iState, p_sNumber);
		
		try {
			switch (p_iState) {
			case TelephonyManager.CALL_STATE_IDLE:
				// An idle state before any offhook is only logged, and listening continues.
				if (offHookSeen) {
					// Integer division truncates, so 65 900 ms gives 65 seconds.
					int iTimeInSeconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
					AppLogger.logInfo("ListenerOutgoingCall.Idle after offhook : " + phoneNumber);
					new CallNotifier(context, phoneNumber, 1).start();
					
					// Vent 1 sekund før sjekken startes
					// A Handler made without a Looper argument posts to the calling thread's
					// Looper. The check runs there 1000 ms later.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							new HijackCheck(context, phoneNumber, iTimeInSeconds, true);
						}
					}, 1000);

					// Stop listening to this call - we do not need more 
					// offHook - idle
					TelephonyManager oTelephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					// Unregistering after the first idle that follows an offhook gives exactly one
					// report per call.
					oTelephoneManager.listen(this, PhoneStateListener.LISTEN_NONE);
				} else {
					AppLogger.logInfo("ListenerOutgoingCall.Idle before offhook : " + phoneNumber);
				}
				break;
				
			case TelephonyManager.CALL_STATE_OFFHOOK:
				offHookSeen = true;
				AppLogger.logInfo("ListenerOutgoingCall.OffHook : " + phoneNumber);
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				AppLogger.logInfo("ListenerOutgoingCall.Ringing : " + phoneNumber);
				break;
			}
		} catch (Exception ex) {
			AppLogger.logException("ListenerOutgoingCall.onCallStateChanged", ex);
      	}
	}
}
