/*
 * Five image shape values, marked @Keep so code shrinking leaves the enum and its names intact.
 */
package com.zenvivex.mirelia.shared

import androidx.annotation.Keep

@Keep
enum class ImageType {
    Card,
    LargeSquare,
    SmallSquare,
    TinySquare,
    Icon
}
