/*
 * An IOException that carries no message; serialVersionUID fixes its serialized form.
 */
package com.zenvivex.mirelia.infrastructure.api

import java.io.IOException

class EmptyBodyException : IOException() {
    companion object {
        private const val serialVersionUID = 2580896036932131355L
    }
}
