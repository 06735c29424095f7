// Stand-in for the consent library (com.google.ads.consent.ConsentForm), not served: instead of
// the hosted web form it shows a plain dialog with one button per option the app asked for, and
// reports the choice to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder builder;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null policy URL is reported here as a load error; the library's form rejects it
            // when built, throwing IllegalArgumentException.
            if (builder.appPrivacyPolicyURL == null) {
                if (builder.listener != null) builder.listener.onConsentFormError("No privacy policy URL.");
                return;
            }
            loaded = true;
            if (builder.listener != null) builder.listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            if (builder.listener != null) builder.listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> statuses = new ArrayList<>();
        if (builder.personalized) { labels.add("Personalized ads"); statuses.add(ConsentStatus.PERSONALIZED); }
        if (builder.nonPersonalized) { labels.add("Non-personalized ads"); statuses.add(ConsentStatus.NON_PERSONALIZED); }
        if (builder.adFree) { labels.add("Ad-free"); statuses.add(ConsentStatus.UNKNOWN); }
        // The library shows its form page in a web view; here the policy URL is only the dialog's
        // title text.
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.appPrivacyPolicyURL.toString())
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    ConsentStatus status = statuses.get(which);
                    boolean adFree = builder.adFree && which == labels.size() - 1;
                    ConsentInformation.getInstance(builder.context).setConsentStatus(status);
                    if (builder.listener != null) builder.listener.onConsentFormClosed(status, adFree);
                })
                .setCancelable(false)
                .create();
        dialog.show();
        if (builder.listener != null) builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL appPrivacyPolicyURL;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL appPrivacyPolicyURL) {
            this.context = context;
            this.appPrivacyPolicyURL = appPrivacyPolicyURL;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
