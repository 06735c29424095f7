/*
 * Carries a token and the integer from "expire_sec". Both setters are private, and expireSec stays
 * 0 when its key is missing.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class EpubTokenResponse : RemoteResponse() {

    @SerializedName("token")
    var token: String? = null
        private set

    @SerializedName("expire_sec")
    var expireSec: Int = 0
        private set

    companion object {
        private const val serialVersionUID = 4604911993308896648L
    }
}
