/*
 * Picks the first image of the wanted type from a list that may be null, and returns null when
 * none matches.
 */
package app.billing

import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.shared.ImageType

object ImageSelector {
    @JvmStatic
    fun findImage(images: List<Image>?, imageType: ImageType): Image? {
        if ((images != null) && images.isNotEmpty())
            for (image in images)
                if (image.imageType == imageType)
                    return image
        return null
    }
}
