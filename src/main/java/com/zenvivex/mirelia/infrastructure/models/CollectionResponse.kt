/*
 * Holds one Collection from the "collection" key. @JvmField keeps a generated getter from clashing
 * with getCollection.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class CollectionResponse : RemoteResponse() {

    @SerializedName("collection")
    @JvmField var collection: Collection? = null

    fun getCollection(): Collection? {
        return collection
    }

    companion object {
        private const val serialVersionUID = 3631500026150302673L
    }
}
