/*
 * Holds a role's name and abbreviation parsed from JSON; both are nullable and stay null when
 * their keys are missing.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Role : Serializable {

    @SerializedName("name")
    var name: String? = null
    @SerializedName("abbr")
    var abbr: String? = null

    companion object {

        private val serialVersionUID = -8615614812971820022L
    }
}
