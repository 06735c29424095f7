/*
 * Stateless singleton permissions callback that forwards onPermissionsChecked to
 * FirstAdsInfoFragment.onPurchaseCallbackChecked; the private constructor leaves INSTANCE as the
 * only instance.
 */
package com.zenvivex.mirelia.ui.subscription;

import com.zenvivex.mirelia.infrastructure.ads.AdsManager;

final class PurchasePermissionsCallback implements AdsManager.AdsPermissionsCallback {
    static final PurchasePermissionsCallback INSTANCE = new PurchasePermissionsCallback();

    private PurchasePermissionsCallback() {

    }

    @Override
    public void onPermissionsChecked() {
        FirstAdsInfoFragment.onPurchaseCallbackChecked();
    }
}
