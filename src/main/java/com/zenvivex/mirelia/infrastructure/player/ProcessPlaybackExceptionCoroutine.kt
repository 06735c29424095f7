/*
 * Forwards a throwable to processPlaybackException, with false and null for the other two
 * arguments.
 */
package com.zenvivex.mirelia.infrastructure.player

private suspend fun PlayerMediaSession.processPlaybackExceptionCoroutine(e: Throwable) = processPlaybackException(e, false, null)
