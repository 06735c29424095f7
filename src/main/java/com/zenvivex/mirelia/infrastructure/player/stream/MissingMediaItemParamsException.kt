/*
 * IOException subtype with no message; callers can tell it apart only by catching this type.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class MissingMediaItemParamsException : IOException() {
    companion object {
        private const val serialVersionUID = -7413593560115423920L
    }
}
