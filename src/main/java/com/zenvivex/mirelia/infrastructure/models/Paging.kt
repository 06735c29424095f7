/*
 * Holds a page number and the total count from "count_all". getTotal returns that count, and
 * equality, hashing and toString are all built on both fields.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Paging : Serializable {

    @SerializedName("page")
    var page: Int = 0
        private set

    @SerializedName("count_all")
    var countAll: Int = 0
        private set

    fun getTotal(): Int = countAll

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Paging) return false
        if (page != other.page) return false
        return if (countAll != other.countAll) false else true
    }

    override fun hashCode(): Int {
        var result = page
        // Example: page 2 with countAll 40 hashes to 31*2+40 = 102.
        result = 31 * result + countAll
        return result
    }

    override fun toString(): String {
        return "Paging(page=$page, countAll=$countAll)"
    }

    companion object {
        private const val serialVersionUID = -4169368211941218826L
    }
}
