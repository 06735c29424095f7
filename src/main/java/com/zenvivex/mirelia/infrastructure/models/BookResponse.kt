/*
 * Holds the Book that Gson reads from the reply's "book" key. The field is private, so getBook has
 * no generated getter to clash with.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class BookResponse : RemoteResponse() {

    @SerializedName("book")
    private var book: Book? = null

    fun getBook(): Book? {
        return book
    }

    companion object {
        private const val serialVersionUID = -9010059816929021710L
    }
}
