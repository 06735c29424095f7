/*
 * Opens the given book's content in the current activity, starting playback at once, keeping the
 * present settings and pushing it onto the stack.
 */
package com.zenvivex.mirelia.infrastructure.ads

import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.infrastructure.models.Book

class OpenBookCoroutine(private val book: Book) {

    suspend fun execute() {
        // If no activity is current, the call is skipped and nothing opens.
        MireliaApplication.currentActivity?.openBookContent(
            book,
            startPlaying = true,
            resetSettings = false,
            pushStack = true
        )
    }
}
