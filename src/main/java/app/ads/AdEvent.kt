/*
 * Holds one ad event record. Gson serializes it under the snake_case keys in its annotations, and
 * Java serialization also applies. Nullable strings default to null, flags to false and duration
 * to 0.0.
 */
package app.ads

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AdEvent : Serializable {
    @SerializedName("provider")
    var provider: String? = null

    @SerializedName("ad_type")
    var adType: String? = null

    @SerializedName("click")
    var click: Boolean = false

    @SerializedName("duration")
    var duration: Double = 0.0

    @SerializedName("ad_unit_id")
    var adUnitId: String? = null

    @SerializedName("response_id")
    var responseId: String? = null

    @SerializedName("mediation_adapter")
    var mediationAdapter: String? = null

    @SerializedName("reward_received")
    var rewardReceived: Boolean = false

    @SerializedName("failed")
    var failed: Boolean = false

    companion object {
        /**
         * Kept fixed so that serialized instances stay readable as the fields change.
         */
        private const val serialVersionUID: Long = -4213688520236302283
    }
}
