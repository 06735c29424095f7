// Stand-in for Google Mobile Ads (com.google.android.gms.ads.ResponseInfo), not served: each
// stand-in ad gets its own response id; the adapter is the AdMob adapter.
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return AdMobAdapter.class.getName();
    }
}
