/*
 * Carries the bookmarks that Gson reads from the "bookmarks" key; the list stays null when the key
 * is absent, and only the class can assign it.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class BookmarksResponse : RemoteResponse() {

    @SerializedName("bookmarks")
    var bookmarks: List<Bookmark>? = null
        private set

    companion object {
        private const val serialVersionUID = 3665882146981931693L
    }
}
