/*
 * Holds the list from the "books" key. @JvmField drops the generated getter, so getBooks can exist
 * without a JVM signature clash.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

open class BooksResponse : RemoteResponse() {

    @SerializedName("books")
    @JvmField var books: List<Book>? = null

    fun getBooks(): List<Book>? {
        return books
    }

    companion object {
        private const val serialVersionUID = -2919321778870989894L
    }
}
