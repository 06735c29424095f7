// Stand-in for the consent library (com.google.ads.consent.ConsentInformation), not served. No
// consent server can be reached, so an update fails as the library's does offline, and the
// user's location stays unknown (treated as possibly in the EEA). The status the app sets is kept
// in shared preferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation(context);
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToUpdateConsentInfo("Could not reach the consent server."));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        preferences.edit().putBoolean("tag_for_under_age_of_consent", underAgeOfConsent).apply();
    }

    /** Forgets the stored consent status and under-age tag. */
    public void reset() {
        preferences.edit().clear().apply();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("consent_status", consentStatus.name()).apply();
    }
}
