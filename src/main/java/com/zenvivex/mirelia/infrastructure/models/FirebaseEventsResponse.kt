/*
 * Holds the events Gson reads from the "list" key. Each event carries an account id, an event
 * name, a date, a product id and a map of string parameters.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class FirebaseEventsResponse : RemoteResponse() {

    @SerializedName("list")
    @JvmField var list: List<FirebaseEvent>? = null

    fun getList(): List<FirebaseEvent>? {
        return list
    }

    class FirebaseEvent {

        @SerializedName("account_id")
        private var accountId: String? = null

        @SerializedName("event_name")
        var eventName: String? = null
            private set

        /**
         * Stays 0 when the reply has no "event_date". The accountId field above has no accessor,
         * so only Gson reaches it.
         */
        @SerializedName("event_date")
        var eventDate: Long = 0
            private set

        @SerializedName("product_id")
        var productId: String? = null
            private set

        @SerializedName("params")
        var params: Map<String, String>? = null
            private set
    }

    companion object {
        private const val serialVersionUID = 7110643490425668504L
    }
}
