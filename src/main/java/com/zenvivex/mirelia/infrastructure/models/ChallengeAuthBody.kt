/*
 * Holds a single username, which Gson writes under the "username" key when the object is
 * serialized; the class offers a setter but no getter.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChallengeAuthBody : Serializable {

    @SerializedName("username")
    private var username: String? = null

    fun setUsername(username: String?) {
        this.username = username
    }

    companion object {
        private const val serialVersionUID = 8373726653457281141L
    }
}
