/*
 * An IOException that carries the message given by the caller; serialVersionUID fixes its
 * serialized form.
 */
package com.zenvivex.mirelia.infrastructure.api

import java.io.IOException

class NotAuthorizedException(message: String) : IOException(message) {

    companion object {
        private const val serialVersionUID = 7480285629752501643L
    }
}
