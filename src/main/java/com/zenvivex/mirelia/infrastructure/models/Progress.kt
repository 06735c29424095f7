/*
 * Records a product id, a progress value and a timestamp. The @field: target puts each
 * SerializedName on the backing field, where Gson looks for it, and the all-default constructor
 * gives Gson a no-arg constructor.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Progress(
    @field:SerializedName("product_id")
    var productId: Int = 0,

    @field:SerializedName("progress")
    var progress: Double = 0.toDouble()
) : Serializable {

    @SerializedName("timestamp")
    var timestamp: Long = 0
        private set

    companion object {
        private const val serialVersionUID = -1011262999327446828L
    }
}
