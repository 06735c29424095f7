/*
 * Holds a media url together with the list from "alternative_urls". The expireSec field is private
 * and has no accessor, so only Gson touches it.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class MediaUrlResponse : RemoteResponse() {

    @SerializedName("expire_sec")
    private var expireSec: Int = 0

    @SerializedName("url")
    var url: String? = null
        private set

    @SerializedName("alternative_urls")
    var alternativeUrls: List<String>? = null
        private set

    companion object {
        private const val serialVersionUID = -8828512702152318893L
    }
}
