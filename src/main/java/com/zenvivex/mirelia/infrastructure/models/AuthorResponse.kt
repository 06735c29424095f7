/*
 * Carries one Author parsed from the "author" field of a RemoteResponse; it is null when that
 * field is absent.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class AuthorResponse : RemoteResponse() {
    @SerializedName("author")
    val author: Author? = null

    companion object {
        private const val serialVersionUID = 5234488958962831187L
    }
}
