/*
 * Holds integer ids from the "ids" key. On the JVM, getIds is renamed to idsNow because the
 * property getter already uses the name getIds.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class FavoritesListResponse : RemoteResponse() {

    @SerializedName("ids")
    var ids: List<Int>? = null
        private set
    @JvmName("idsNow") fun getIds(): List<Int>? = ids

    companion object {
        private const val serialVersionUID = 370456783570734800L
    }
}
