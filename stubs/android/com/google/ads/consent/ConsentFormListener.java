// Stand-in for the consent SDK's ConsentFormListener (com.google.ads.consent is served by no
// reachable registry).
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String error) {
    }

    public void onConsentFormClosed(ConsentStatus status, Boolean acceptedAll) {
    }
}
