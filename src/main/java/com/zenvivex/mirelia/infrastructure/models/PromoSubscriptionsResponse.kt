/*
 * Adds the list of promotional subscription offers, read from the JSON key "list", to the
 * inherited RemoteResponse fields.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class PromoSubscriptionsResponse : RemoteResponse() {
    @SerializedName("list")
    var promoSubscriptions: List<PromoSubscription>? = null

    companion object {
        private val serialVersionUID = -6927572212614771226L
    }
}
