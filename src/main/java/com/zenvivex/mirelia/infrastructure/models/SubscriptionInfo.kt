/*
 * Holds the current and next subscription product ids, whether the subscription renews
 * automatically and whether the trial was used; both flags stay false when their keys are absent.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubscriptionInfo : Serializable {
    @SerializedName("current_subscription_product_id")
    var currentSubscriptionProductId: String? = null

    @SerializedName("next_subscription_product_id")
    var nextSubscriptionProductId: String? = null

    @SerializedName("auto_renewing")
    var autoRenewing = false

    @SerializedName("trial_used")
    var trialUsed = false

    companion object {
        private val serialVersionUID = -2179628812436489939L
    }
}
