/*
 * Picks a charset for a media type: UTF-8 when none is declared, in which case charset=utf-8 is
 * appended to the type.
 */
package util.persistent

import java.nio.charset.Charset

import kotlin.text.Charsets

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

fun parseContentType(contentType: MediaType?): Pair<Charset, MediaType?> {
    val charset = contentType?.charset()
    return when {
        contentType == null -> Charsets.UTF_8 to null
        // If the appended form fails to parse, the type becomes null while UTF-8 is still
        // returned.
        charset == null -> Charsets.UTF_8 to try {
            "$contentType; charset=utf-8".toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }
        else -> charset to contentType
    }
}
