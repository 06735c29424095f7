/*
 * Message-less IOException subtype with a fixed serialization id, identified purely by its class.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class NoBookException : IOException() {
    companion object {
        private const val serialVersionUID = 5259123302042533635L
    }
}
