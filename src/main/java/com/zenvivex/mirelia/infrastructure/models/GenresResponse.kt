/*
 * Holds the list from the "genres" key. @JvmField removes the generated getter, so getGenres has
 * no clash.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class GenresResponse : RemoteResponse() {

    @SerializedName("genres")
    @JvmField var genres: List<Genre>? = null

    fun getGenres(): List<Genre>? {
        return genres
    }

    companion object {
        private const val serialVersionUID = -504810383869375630L
    }
}
