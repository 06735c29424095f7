/*
 * Event carrying the Book a restart uses, emitted by RestartSuspendLambda.
 */
package app.playback

import com.zenvivex.mirelia.infrastructure.models.Book

data class RestartMessage(
    val book: Book
)
