/*
 * Adds the list of subscription plans read from the JSON key "subscriptions" to RemoteResponse; it
 * is null when absent.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class SubscriptionsResponse : RemoteResponse() {

    @SerializedName("subscriptions")
    var subscriptions: List<Subscription>? = null

    companion object {

        private val serialVersionUID = -8053084812501234735L
    }
}
