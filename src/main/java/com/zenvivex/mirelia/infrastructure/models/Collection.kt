package com.zenvivex.mirelia.infrastructure.models

import app.billing.ContentType
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A collection of books (a series, a shelf). name is the title under the other name some screens
 * read. Equal when all wire fields are equal.
 */
class Collection : Serializable {

    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("books")
    var books: List<Book>? = null

    @SerializedName("images")
    var images: List<Image>? = null

    @SerializedName("product_type")
    private var type: String? = null

    var name: String?
        get() = title
        set(value) {
            title = value
        }

    val productType: ContentType
        get() = when (type) {
            "any" -> ContentType.ANY
            "ebooks" -> ContentType.EBOOKS
            else -> ContentType.AUDIOBOOKS
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Collection) return false
        return id == other.id && title == other.title && description == other.description &&
            books == other.books && images == other.images && type == other.type
    }

    override fun hashCode(): Int = id
}
