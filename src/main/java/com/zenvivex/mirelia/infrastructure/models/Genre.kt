/*
 * Describes a genre as Gson parses it: an id, a name, a book count, a subgenre flag, sample books,
 * a group and images. It also maps the genre's id to a cover file in the cache.
 */
package com.zenvivex.mirelia.infrastructure.models

import android.content.Context
import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.Serializable

class Genre : Serializable {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("books_number")
    var booksNumber: Int = 0
        private set

    @SerializedName("have_subgenres")
    var haveSubgenres: Boolean = false
        private set

    @SerializedName("books")
    var books: List<Book>? = null
        private set

    @SerializedName("group")
    private var group: GenreGroup? = null

    @SerializedName("images")
    var images: List<Image>? = null
        private set

    /**
     * Only builds the path and never creates or checks the file. Genre 12 maps to genre_12.png in
     * the app cache directory, and an unset id gives genre_0.png.
     */
    fun getCoverFile(context: Context): File {
        return File(context.cacheDir, "genre_$id.png")
    }

    class GenreGroup : Serializable {

        @SerializedName("id")
        private var id: Int = 0

        @SerializedName("name")
        private var name: String? = null

        companion object {
            private const val serialVersionUID = 2223916401924104531L
        }
    }

    companion object {
        private const val serialVersionUID = 7729929559401937808L
    }
}
