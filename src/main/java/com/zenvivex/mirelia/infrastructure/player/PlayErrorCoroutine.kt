/*
 * Passes the playback exception to play, with false as the first argument.
 */
package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.common.PlaybackException

private fun PlayerMediaSession.playError(e: PlaybackException) {
    play(false, e)
}
