/*
 * Models an author as Gson fills it from the server: id, name parts, description, books, role, a
 * book count and images. Book reads each author's role and fullName to build its comma-separated
 * author lists.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Author : Serializable {
    @SerializedName("id")
    @JvmField var id = 0

    @SerializedName("first_name")
    @JvmField var firstName: String? = null

    @SerializedName("last_name")
    @JvmField var lastName: String? = null

    @SerializedName("description")
    val description: String? = null

    @SerializedName("bio")
    private val bio: String? = null

    @SerializedName("books")
    val books: List<Book>? = null

    @SerializedName("role")
    private val role: Role? = null

    /**
     * booksCount returns this value unchanged, so both read 0 when the JSON omits "books_number".
     */
    @SerializedName("books_number")
    val booksNumber = 0
    val booksCount: Int
        get() = booksNumber

    @SerializedName("images")
    val images: List<Image>? = null

    /**
     * Joins only the non-empty name parts with one space. First "Ann" with last "" gives "Ann";
     * both null gives "".
     */
    val fullName: String
        get() = listOfNotNull(
            firstName?.takeUnless { it.isEmpty() },
            lastName?.takeUnless { it.isEmpty() }
        ).joinToString(" ")

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun getFirstName(): String? {
        return firstName
    }

    fun setFirstName(firstName: String?) {
        this.firstName = firstName
    }

    fun getLastName(): String? {
        return lastName
    }

    fun setLastName(lastName: String?) {
        this.lastName = lastName
    }

    fun getRole(): Role? {
        return role
    }

    companion object {
        private const val serialVersionUID = -1081918758826262493L
    }
}
