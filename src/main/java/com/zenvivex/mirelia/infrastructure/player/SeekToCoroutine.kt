/*
 * Seeks the session to the given position through seekTo.
 */
package com.zenvivex.mirelia.infrastructure.player

private fun PlayerMediaSession.seekToPosition(position: Int) = seekTo(position)
