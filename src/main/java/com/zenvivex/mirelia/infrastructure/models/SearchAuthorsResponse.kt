/*
 * Adds the author list read from the JSON key "authors" to RemoteResponse; it stays null when the
 * key is absent.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class SearchAuthorsResponse : RemoteResponse() {
    @SerializedName("authors")
    var authors: List<Author>? = null

    companion object {
        private val serialVersionUID = 2753817989841777237L
    }
}
