/*
 * Holds one page of books along with a free-form meta map taken from the "meta" key.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class PagedPlaylistResponse : RemoteResponse() {

    @SerializedName("books")
    @JvmField var books: List<Book>? = null

    /**
     * Gson reads JSON numbers in this map as Double, so a count of 3 arrives as 3.0.
     */
    @SerializedName("meta")
    @JvmField var meta: Map<String, Any>? = null

    fun getBooks(): List<Book>? {
        return books
    }

    companion object {
        private const val serialVersionUID = -2445618924310703507L
    }
}
