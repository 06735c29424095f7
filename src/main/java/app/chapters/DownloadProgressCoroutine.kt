/*
 * Copies the intent's isPlaying extra into playbackState, which becomes false when the extra is
 * absent.
 */
package app.chapters

import android.content.Intent

suspend fun downloadProgressCoroutine(intent: Intent, viewModel: PlayerViewModel) {
    val playing = intent.getBooleanExtra("isPlaying", false)
    viewModel.playbackState.value = playing
}
