/*
 * Holds the server's ad setting; ads count as enabled whenever the JSON omits "enabled".
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AdsConfigResponse : Serializable {
    @SerializedName("enabled")
    val isEnabled = true

    companion object {
        private const val serialVersionUID = -5448595573246046655L
    }
}
