/*
 * Maps the reply's "object" key to profile settings, which hold a push-notification flag and a
 * merchant id. Unlike most replies here, it extends only Serializable, not RemoteResponse.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProfileResponse : Serializable {

    @SerializedName("object")
    var settings: ProfileSettings? = null
        private set

    class ProfileSettings : Serializable {
        /**
         * The only field in this file with a public setter.
         */
        @SerializedName("receive_push_notifications")
        var receivePushNotifications: Boolean = false

        @SerializedName("merchant_id")
        var merchantId: String? = null
            private set

        companion object {
            private const val serialVersionUID = 2635470040732669372L
        }
    }

    companion object {
        private const val serialVersionUID = -652471737880713677L
    }
}
