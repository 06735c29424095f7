/*
 * Pairs an experiment id with a group name. Both are private and have no accessors, so they are
 * reached only through Gson and the "experiment_id" and "group" keys.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FirebaseExperiment : Serializable {

    @SerializedName("experiment_id")
    private var experimentId: String? = null

    @SerializedName("group")
    private var group: String? = null

    companion object {
        private const val serialVersionUID = -9012585955948118139L
    }
}
