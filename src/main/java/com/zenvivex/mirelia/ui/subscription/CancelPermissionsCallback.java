package com.zenvivex.mirelia.ui.subscription;

import com.zenvivex.mirelia.infrastructure.ads.AdsManager;

// callback for the permission check in AdsManager when the FirstAdsInfoFragment dialog is cancelled
final class CancelPermissionsCallback implements AdsManager.AdsPermissionsCallback {
    /**
     * The callback holds no state, so one shared instance serves every cancel check.
     */
    static final CancelPermissionsCallback INSTANCE = new CancelPermissionsCallback();

    private CancelPermissionsCallback() {

    }

    @Override
    public void onPermissionsChecked() {
        FirstAdsInfoFragment.onCancelCallbackChecked();
    }
}
