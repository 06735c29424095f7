/*
 * Holds one saved place in a book: an id, a progress value, a name and a free data string, each
 * filled by Gson from the key of the same name. Equality and hashing cover all four fields, and
 * toMap turns a bookmark into an ordered key-value map.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Bookmark : Serializable {

    @SerializedName("id")
    var id: Long? = null

    @SerializedName("progress")
    var progress: Double = 0.0

    @SerializedName("name")
    var name: String? = null

    // The id and name under the names the chapters screen reads them by.
    val identifier: Long? get() = id
    val title: String? get() = name

    @SerializedName("data")
    var data: String? = null

    override fun equals(other: Any?): Boolean {
        if (other !is Bookmark) return false
        if (this === other) return true
        // Double.compare makes NaN equal to NaN and makes 0.0 differ from -0.0, which matches the
        // bit-based hash below.
        return id == other.id &&
            java.lang.Double.compare(progress, other.progress) == 0 &&
            name == other.name &&
            data == other.data
    }

    // Computed in long arithmetic and folded to an int at the end.
    override fun hashCode(): Int {
        var result: Long = if (id != null) id!! else 0L
        val temp = java.lang.Double.doubleToLongBits(progress)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (data != null) data!!.hashCode() else 0
        // Example: id 5 with zero progress and null strings gives 155, then 4805, then 148955;
        // that fits in 32 bits, so the fold leaves it unchanged.
        return (result xor (result ushr 32)).toInt()
    }

    /**
     * Null fields are left out, progress is always present, and the keys keep the order id, name,
     * data, progress.
     */
    fun toMap(): LinkedHashMap<String, Any> {
        val bookmarkMap = LinkedHashMap<String, Any>()
        if (id != null) bookmarkMap["id"] = id!!
        if (name != null) bookmarkMap["name"] = name!!
        if (data != null) bookmarkMap["data"] = data!!
        bookmarkMap["progress"] = progress
        return bookmarkMap
    }

    class Builder {
        var id: Long? = null
        var progress = 0.0
        var name: String? = null
        var data: String? = null
    }

    companion object {
        private const val serialVersionUID = 4844742294486150214L
    }
}
