/*
 * Starts playback of one media item by delegating to play.
 */
package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.common.MediaItem

private fun PlayerMediaSession.playItem(item: MediaItem) { play(item) }
