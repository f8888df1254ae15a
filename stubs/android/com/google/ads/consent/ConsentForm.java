// Stand-in for the consent SDK's ConsentForm (com.google.ads.consent is served by no reachable
// registry). A plain dialog lists the options the builder was given; the choice is stored through
// ConsentInformation and reported to the listener. Nothing is fetched from the privacy URL.
package com.google.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final ArrayList<ConsentStatus> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        options = builder.options;
    }

    public void load() {
        // Reports at once, inside load(); the SDK's form reports loaded only once its web view has
        // loaded the form.
        if (listener == null)
            return;
        if (privacyUrl == null)
            listener.onConsentFormError("No privacy policy URL");
        else if (!(context instanceof Activity))
            listener.onConsentFormError("The form needs an Activity");
        else
            listener.onConsentFormLoaded();
    }

    /** UNKNOWN in the options stands for the ad-free choice, which leaves the consent unknown. */
    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            ConsentStatus option = options.get(i);
            labels[i] = option == ConsentStatus.PERSONALIZED ? "Personalised ads"
                    : option == ConsentStatus.NON_PERSONALIZED ? "Non-personalised ads" : "Ad-free";
        }
        new AlertDialog.Builder(context)
                .setTitle(privacyUrl.getHost())
                .setItems(labels, (dialog, which) -> {
                    ConsentStatus status = options.get(which);
                    ConsentInformation.getInstance(context).setConsentStatus(status);
                    // The second argument here is true for personalised ads; in the SDK it tells
                    // whether the user prefers the ad-free option.
                    if (listener != null)
                        listener.onConsentFormClosed(status, status == ConsentStatus.PERSONALIZED);
                })
                .show();
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private final ArrayList<ConsentStatus> options = new ArrayList<>();

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public Builder withAdFreeOption() {
            options.add(ConsentStatus.UNKNOWN);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
