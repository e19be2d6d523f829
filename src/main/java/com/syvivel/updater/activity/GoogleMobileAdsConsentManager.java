/*
 * Fetches the objects a consent request needs and leaves them in static fields for other screens
 * to use.
 */
package com.syvivel.updater.activity;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Holds the consent state that Splash_Activity reads: gatherConsent sets consentInformation and params,
 * and Splash_Activity keeps the consent form it loads in consentForms.
 */
public class GoogleMobileAdsConsentManager {
    public static ConsentInformation consentInformation;
    public static ConsentRequestParameters params;
    public static ConsentForm consentForms;

    private final Activity activity;

    public GoogleMobileAdsConsentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes no request itself: it takes the consent information and builds default parameters with
     * no extra settings, and the update request is left to the caller.
     */
    public void gatherConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        params = new ConsentRequestParameters.Builder().build();
    }
}
