/*
 * Requests the user's ad consent status through the Google consent SDK. When that status is
 * UNKNOWN, it loads and shows a consent form. requestConsentInfo is the entry point, and its
 * update listener calls showConsentForm. The form listener shows the form once it has loaded, and
 * opens a terms web page when the user accepts all. Errors from the status update and from the
 * form go to Analytics.logNonFatal. UI is shown only when the context is an Activity that is not
 * finishing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.database.Analytics;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentManager {

    /**
     * Used to reach the consent SDK and to start activities; it can show UI only when it is an
     * Activity.
     */
    private final Context context;

    /**
     * Assigned by showConsentForm before load() is called, so that onConsentFormLoaded can show
     * the same instance; each call replaces it.
     */
    private ConsentForm consentForm;

    public ConsentManager(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Opens the terms URL through ACTION_VIEW, in whatever viewer the system picks. It does
     * nothing when the context is not an Activity or the activity is finishing, so no activity is
     * started from a non-activity context or a closing screen.
     */
    private final void openTermsPage() {
        Intent intent;
        Uri uri = Uri.parse("https://info.example/vilkar/");
        intent = new Intent(Intent.ACTION_VIEW, uri);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                ContextCompat.startActivity(context, intent, null);
            }
        }
    }

    /**
     * Asks the SDK for the current consent status asynchronously, and the result arrives in the
     * listener below. Only an UNKNOWN status leads to the form; any other status returns without
     * further action.
     */
    public final void requestConsentInfo() {
        String[] publisherIds = new String[]{"YOUR_PUBLISHER_ID"};
        ConsentInformation consentInformation = ConsentInformation.getInstance(
                context);
        Intrinsics.checkExpressionValueIsNotNull(consentInformation, "ConsentInformation.getInstance(mContext)");
        consentInformation.requestConsentInfoUpdate(publisherIds,
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(@NotNull ConsentStatus consentStatus) {
                        Intrinsics.checkParameterIsNotNull(consentStatus, "consentStatus");
                        ConsentInformation consentInformation2;
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            consentInformation2 = ConsentInformation.getInstance(context);
                            Intrinsics.checkExpressionValueIsNotNull(consentInformation2, "ConsentInformation.getInstance(mContext)");
                            consentInformation2.isRequestLocationInEeaOrUnknown();
                            showConsentForm();
                        }

                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(@Nullable String error) {
                        // String.valueOf turns a null error into the text "null", so the logger
                        // never receives a null argument.
                        Analytics.logNonFatal(String.valueOf(error));
                    }
                });
    }

    /**
     * Builds a form that offers personalized, non-personalized and ad-free choices, then starts
     * loading it. The form is shown later from onConsentFormLoaded, not here.
     */
    public final void showConsentForm() {
        URL url = null;
        try {
            url = new URL("https://privacy.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, url).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(@Nullable ConsentStatus status, @Nullable Boolean acceptedAll) {
                super.onConsentFormClosed(status, acceptedAll);
                // areEqual treats a null acceptedAll as false, so only an explicit true opens the
                // terms page.
                if (Intrinsics.areEqual(acceptedAll, true)) {
                    openTermsPage();
                }
            }

            @Override
            public void onConsentFormError(@Nullable String error) {
                Analytics.logNonFatal(String.valueOf(error));
            }

            @Override
            public void onConsentFormLoaded() {
                // Uses the same guard as openTermsPage, so showing the form is skipped for a
                // non-activity context or a finishing activity.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        consentForm.show();
                    }
                }
            }
        })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        Intrinsics.checkExpressionValueIsNotNull(consentForm, "ConsentForm.Builder(mCon\u2026on()\n            .build()");
        // Loading is asynchronous, and the outcome comes back through onConsentFormLoaded or
        // onConsentFormError.
        consentForm.load();
    }
}
