/*
 * Adds a title to BooksResponse and returns the inherited books list, unchanged, as the
 * recommended books.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class RecommendationsResponse : BooksResponse() {
    @SerializedName("title")
    var title: String? = null

    fun getRecommendedBooks(): List<Book>? = books

    companion object {

        private val serialVersionUID = 9021678528067901833L
    }
}
