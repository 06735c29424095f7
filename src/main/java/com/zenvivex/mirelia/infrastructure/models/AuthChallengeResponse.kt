/*
 * Models a server auth challenge carried inside a RemoteResponse. Gson fills a code, creation and
 * expiry stamps kept as strings, a message, a completion flag and a site auth token from the JSON
 * field names. Only the expiry is turned into a Date, through parseIsoDate. A bad or missing
 * expiry yields null rather than an exception.
 */
package com.zenvivex.mirelia.infrastructure.models

import app.billing.parseIsoDate

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class AuthChallengeResponse : RemoteResponse() {
    @SerializedName("challenge")
    val challenge: Challenge? = null

    class Challenge : Serializable {
        @SerializedName("code")
        val code: String? = null

        @SerializedName("dateCreated")
        private val dateCreated: String? = null

        @SerializedName("dateExpire")
        private val dateExpire: String? = null

        @SerializedName("message")
        private val message: String? = null

        /**
         * Stays false when the JSON omits "completed".
         */
        @SerializedName("completed")
        val isCompleted = false

        @SerializedName("siteAuthToken")
        val siteAuthToken: String? = null

        /**
         * Parsed from dateExpire by parseIsoDate. Null when the field is absent or
         * parsing throws anything, so callers must handle a missing expiry.
         */
        val expireDate: Date?
            get() {
                return try {
                    dateExpire?.parseIsoDate()
                } catch (e: Throwable) {
                    null
                }
            }

        companion object {
            private const val serialVersionUID = 1333972950696046643L
        }
    }

    companion object {
        private const val serialVersionUID = -926978468143034180L
    }
}
