/*
 * Pairs an image URL with a type string and sorts the known type strings into ImageType size
 * buckets.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.zenvivex.mirelia.shared.ImageType
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Image : Serializable {

    @SerializedName("type")
    @JvmField var type: String? = null

    @SerializedName("url")
    var url: String? = null
        private set
    /**
     * On the JVM this is renamed urlNow because the property getter already uses the name getUrl.
     */
    @JvmName("urlNow") fun getUrl(): String? = url

    val imageType: ImageType?
        get() {
            if (type == null) {
                return null
            }

            // Several type strings share a bucket; for example, "image_320" and "image_360" both
            // give SmallSquare. Any string not listed here yields null.
            return when (type) {
                "image_116", "image_120", "image_180" -> ImageType.TinySquare
                "image_206", "image_320", "image_360" -> ImageType.SmallSquare
                "image_1242", "image_750", "image_798" -> ImageType.LargeSquare
                "icon_240" -> ImageType.Icon
                "card_1242" -> ImageType.Card
                else -> null
            }

        }

    companion object {
        private const val serialVersionUID = 2035667305424603229L
    }
}
