/*
 * Holds the list from the "collections" key. The singular getCollection returns the whole list, or
 * null when the key is absent; @JvmField prevents a getter clash.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class CollectionsResponse : RemoteResponse() {

    @SerializedName("collections")
    @JvmField var collections: List<Collection>? = null

    fun getCollection(): List<Collection>? {
        return collections
    }

    companion object {
        private const val serialVersionUID = -4000796419447932753L
    }
}
