/*
 * Starts one collection per view-model flow, each wrapped in repeatOnLifecycle so that collection
 * runs only while the fragment is RESUMED, is cancelled when it drops below that state, and
 * restarts on the next resume. Each call suspends until the lifecycle is destroyed, so each needs
 * its own coroutine. The integer passed to PlayerEventCollector picks the branch that casts and
 * applies the value, so it must match the type the flow emits.
 */
package app.chapters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun PlayerFragment.observeIsPlaying() = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    viewModel.playbackStateFlow.collect(PlayerEventCollector(this@observeIsPlaying, 0))
}

internal suspend fun PlayerFragment.observeChapterName() = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    viewModel.stateEventsFlow.collect(PlayerEventCollector(this@observeChapterName, 1))
}

internal suspend fun PlayerFragment.observeAdToken() = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    viewModel.screenEventsFlow.collect(PlayerEventCollector(this@observeAdToken, 2))
}

internal suspend fun PlayerFragment.observeChapters() = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    viewModel.playerEventsFlow.collect(PlayerEventCollector(this@observeChapters, 3))
}

internal suspend fun PlayerFragment.observeBook() = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    viewModel.bookFlow.collect(PlayerEventCollector(this@observeBook, 4))
}

internal suspend fun PlayerFragment.observeLoadingState() =
    repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.chapterEventsFlow.collect(PlayerEventCollector(this@observeLoadingState, 5))
    }

internal suspend fun PlayerFragment.observePlaybackPosition() =
    repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.positionEventsFlow.collect(PlayerEventCollector(this@observePlaybackPosition, 6))
    }
