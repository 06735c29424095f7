/*
 * IOException subtype carrying no message or cause, so its class is the only information it holds.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class NullDownloadedFormatException : IOException() {
    companion object {
        private const val serialVersionUID = -8203373678196402045L
    }
}
