/*
 * Holds the reader manifest's version, bundle and time as parsed from JSON; missing strings stay
 * null and a missing time stays 0.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReaderManifestResponse : Serializable {

    @SerializedName("version")
    var version: String? = null
    @SerializedName("bundle")
    var bundle: String? = null
    @SerializedName("time")
    var time: Long = 0

    companion object {
        private val serialVersionUID = -2599895739402337239L
    }
}
