/*
 * Unwraps the books nested under "playlist" and then "books" in the reply, and exposes them as a
 * flat list.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PlaylistResponse : RemoteResponse() {

    @SerializedName("playlist")
    private var playlist: Playlist? = null

    /**
     * Null when the reply has no "playlist" object, or when that object has no "books" key.
     */
    val books: List<Book>?
        get() = playlist?.attributes

    /** A successful answer replaces the cached list; a failed one keeps it. */
    fun shouldReplace(): Boolean = isSuccess

    class Playlist : Serializable {
        @SerializedName("books")
        var attributes: List<Book>? = null
            private set

        companion object {
            private const val serialVersionUID = -7690919095337522030L
        }
    }

    companion object {
        private const val serialVersionUID = -2445618924310703507L
    }
}
