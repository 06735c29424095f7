/*
 * Turns values from the player view model's flows into updates on a PlayerFragment, with one emit
 * method that branches on the index given at construction. Each branch casts the value to the type
 * its flow carries, so an index paired with the wrong flow fails with a ClassCastException.
 * Chapter name and position updates are skipped while fragment.isRestored is true, which
 * ProgressSeekListener sets during a seek-bar drag, so incoming playback values do not overwrite
 * the dragged position. Case 4 stores the book that case 3 and the seek listener later read.
 */
package app.chapters

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.billing.SubscriptionUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcasts
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.ui.MainActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies values of one of the player view model's flows to [fragment];
 * [caseIndex] selects which flow is being collected.
 */
class PlayerEventCollector<T>(
    private val fragment: PlayerFragment,
    private val caseIndex: Int
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        when (caseIndex) {
            0 -> {
                // A true value means playing, so the button offers pause; false offers play.
                if (value as Boolean) {
                    fragment.updatePlayPauseButton(R.string.pause, "pause")
                } else {
                    fragment.updatePlayPauseButton(R.string.play, "play")
                }
            }
            1 -> {
                val (index, name) = value as ChapterName
                if (!fragment.isRestored) {
                    fragment.chapterIndex = index
                    fragment.binding?.titleText?.text = name
                }
            }
            2 -> {
                // Banner ads are switched off and the player layout is hidden whether or not the
                // token was obtained; only a success goes on to playBook with the two flags from
                // the result.
                val (success, startPlayback, shouldLoadBookData) = value as AdTokenResult
                SubscriptionUtils.bannerAdsEnabled = false
                (fragment.activity as MainActivity?)?.getPlayerLayout()?.visibility = View.GONE
                if (success) {
                    fragment.playBook(startPlayback, shouldLoadBookData)
                } else {
                    fragment.activity?.let {
                        Toast.makeText(
                            it,
                            it.getString(R.string.failed_to_play_stream_first)
                                    + ": " + it.getString(R.string.failed_to_get_ad_token) + ". "
                                    + it.getString(R.string.failed_to_play_stream_last),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            3 -> {
                val chapters = value as ChaptersListResponse
                // The chapters are broadcast and the visibility is updated only when both the book
                // and the activity are present; otherwise this value is dropped.
                fragment.book?.let { book ->
                    fragment.activity?.let { activity ->
                        LocalBroadcasts.getInstance(activity).sendBroadcast(
                            Intent("player.command").apply {
                                putExtra("player.command", "player.set_chapters")
                                putExtra("book", book.toJson2())
                                putExtra("chapters", chapters.toJson3())
                            }
                        )
                        fragment.updateChaptersVisibility(chapters)
                    }
                }
            }
            4 -> {
                val book = value as Book
                val inAppHelper = fragment.inAppHelper
                inAppHelper.getFormattedPrice(inAppHelper.getBookProductId(book), "inapp")
                fragment.book = book
            }
            5 -> {
                // Downloading forwards its progress, the not-downloading and failed states map to
                // indicator states 2 and 0, and any other value leaves the indicator unchanged.
                when (value) {
                    is Downloading ->
                        fragment.binding?.loadingIndicator?.setProgress(value.progress)
                    is NotDownloadingState ->
                        fragment.binding?.loadingIndicator?.setState(2)
                    is DownloadFailedState ->
                        fragment.binding?.loadingIndicator?.setState(0)
                }
            }
            else -> {
                // Every index other than 0 to 5 lands here, such as the 6 used for the position
                // flow.
                val playbackPosition = value as PlaybackPosition
                if (!fragment.isRestored) {
                    fragment.updateProgress(
                        playbackPosition.duration, playbackPosition.position, true
                    )
                }
            }
        }
    }
}
