/*
 * Gson fills the private code from the reply's "code" key; the class offers no accessor for it.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class ErrorResponse : RemoteResponse() {

    @SerializedName("code")
    private var code: String? = null

    companion object {
        private const val serialVersionUID = -4854748025127235789L
    }
}
