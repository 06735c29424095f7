/*
 * IOException subtype with no message or cause; only its type identifies it.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class BrokenHlsException : IOException() {
    companion object {
        private const val serialVersionUID = 5260971405896943658L
    }
}
