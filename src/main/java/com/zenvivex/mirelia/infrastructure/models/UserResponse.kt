/*
 * Carries username, password, token, merchant id and the site_account flag on top of
 * RemoteResponse fields; absent strings stay null and siteAccount stays false.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class UserResponse : RemoteResponse() {

    @SerializedName("username")
    var username: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("merchant_id")
    var merchantId: String? = null

    @SerializedName("site_account")
    var siteAccount: Boolean = false

    companion object {
        private val serialVersionUID = -910113388982337391L
    }

}
