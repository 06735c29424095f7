/*
 * Holds a chapter's name and its timecode string, and turns the timecode into milliseconds through
 * the shared DurationFormatter.
 */
package com.zenvivex.mirelia.infrastructure.models

import app.billing.DurationFormatter
import app.billing.Logger2
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class Chapter : Serializable {

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("timecode")
    private var timecode: String? = null

    /**
     * The timecode is parsed again on every read. A null, empty or unparsable timecode yields 0,
     * and a parse failure is logged under DurationFormatter's class instead of being thrown.
     */
    val duration: Long
        get() {
            if (timecode == null || timecode!!.isEmpty()) {
                return 0
            }

            try {
                val date: Date? = DurationFormatter.timeFormat.parse(timecode)
                return date?.time ?: 0
            } catch (e: Exception) {
                Logger2.logSevere(
                    DurationFormatter::class.java,
                    "Error parsing duration"
                )
            }

            return 0
        }

    companion object {

        private const val serialVersionUID = 6618641854363196958L
    }
}
