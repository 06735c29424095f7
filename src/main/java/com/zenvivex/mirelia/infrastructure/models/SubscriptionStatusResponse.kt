/*
 * Bundles the subscription status, subscription info, merchant id and show_subs flag into one
 * RemoteResponse; the nested objects stay null and showSubs false when omitted.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class SubscriptionStatusResponse : RemoteResponse() {
    @SerializedName("subscription_status")
    var subscriptionStatus: SubscriptionStatus? = null

    @SerializedName("show_subs")
    var showSubs = false

    @SerializedName("subscription_info")
    var subscriptionInfo: SubscriptionInfo? = null

    @SerializedName("merchant_id")
    var merchantId: String? = null

    companion object {
        private val serialVersionUID = -4347032835440700051L
    }
}
