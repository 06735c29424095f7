/*
 * Holds the list from the "progresses" key. @JvmField drops the generated getter, so getProgresses
 * exists without a JVM signature clash.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

class ProgressesResponse : RemoteResponse() {

    @SerializedName("progresses")
    @JvmField var progresses: List<Progress>? = null

    fun getProgresses(): List<Progress>? {
        return progresses
    }

    companion object {
        private const val serialVersionUID = 3755048631595965275L
    }
}
