/*
 * An IOException with no message or cause; only its type sets it apart.
 */
package com.zenvivex.mirelia.infrastructure.api

import java.io.IOException

class BadRequestException: IOException() {
  companion object {
    private const val serialVersionUID: Long = -1369647339638084816L
  }
}
