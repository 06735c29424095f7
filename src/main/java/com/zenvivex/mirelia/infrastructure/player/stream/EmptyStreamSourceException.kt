/*
 * IOException subtype that passes its message, which may be null, straight to the base class.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class EmptyStreamSourceException(message: String?) : IOException(message) {
    companion object {
        private const val serialVersionUID = 4079106090355477891L
    }
}
