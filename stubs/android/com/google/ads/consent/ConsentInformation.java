// Stand-in for the consent SDK's ConsentInformation (com.google.ads.consent is served by no
// reachable registry). It answers as for a user in the EEA: UNKNOWN until a ConsentForm choice is
// stored in the app's preferences. No server is asked.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers on the main thread, as an answer from the network would arrive. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds == null || publisherIds.length == 0)
                listener.onFailedToUpdateConsentInfo("No publisher id");
            else
                listener.onConsentInfoUpdated(getConsentStatus());
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
