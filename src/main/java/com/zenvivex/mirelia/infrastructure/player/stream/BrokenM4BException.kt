/*
 * IOException subtype without message or cause, distinguished from other stream failures by type
 * alone.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import java.io.IOException

class BrokenM4BException : IOException() {
    companion object {
        private const val serialVersionUID = 737747473646117203L
    }
}
