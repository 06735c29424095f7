/*
 * Describes one subscription plan parsed from JSON: its numeric id, name, period, product id,
 * trial period, bonus days, site link and whether it is the default plan.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Subscription : Serializable {
    @SerializedName("id")
    var subscriptionId = 0
    @SerializedName("default_subscription")
    var defaultSubscription = false
    val isDefaultSubscription: Boolean get() = defaultSubscription
    @SerializedName("name")
    var name: String? = null
    @SerializedName("period")
    var period = 0
    /**
     * There is no default here, so if the JSON lacks product_id, reading productId throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("product_id")
    lateinit var productId: String
    @SerializedName("trial_period")
    var trialPeriod = 0
    @SerializedName("bonus_days")
    var bonusDays = 0

    @SerializedName("site_url")
    var siteUrl: String? = null

    companion object {
        private val serialVersionUID = 3755544133458324900L
    }
}
