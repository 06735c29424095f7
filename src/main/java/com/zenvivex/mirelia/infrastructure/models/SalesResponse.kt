/*
 * Adds the books read from the JSON key "sales" to RemoteResponse; the list is null when the key
 * is absent.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class SalesResponse : RemoteResponse() {

    @SerializedName("sales")
    var sales: List<Book>? = null

    companion object {

        private val serialVersionUID = -2157230592054229305L
    }
}
