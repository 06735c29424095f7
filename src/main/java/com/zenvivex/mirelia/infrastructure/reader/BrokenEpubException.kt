/*
 * IOException subtype with no message, recognised only by its type when caught.
 */
package com.zenvivex.mirelia.infrastructure.reader

import java.io.IOException

class BrokenEpubException : IOException() {
    companion object {
        private const val serialVersionUID = 5876205463872891812L
    }
}
