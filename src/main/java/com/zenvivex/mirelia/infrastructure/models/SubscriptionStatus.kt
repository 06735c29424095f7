/*
 * Holds whether a subscription is active and its end value from JSON; when the keys are missing,
 * active is false and end is 0.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubscriptionStatus : Serializable {
    @SerializedName("active")
    var active = false

    @SerializedName("end")
    var end: Long = 0

    companion object {
        private val serialVersionUID = 2502529217184580242L
    }
}
