package app.chapters

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.PlayerMode
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.player.ContentsActivity
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Click listener of the player screen's controls; [kind] selects the control: 0 the free-time
 * bubble and 1 the add-time button (an ad for more listening time), 2 chapters, 3 and 4 previous
 * and next chapter, 5 and 6 thirty seconds back and forward, 7 speed, 8 download, 9 play/pause,
 * 10 and 11 the sleep timer, 12 bookmark, 13 the cover, 14 back.
 */
class PlayerClickListener(private val fragment: PlayerFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        val book = fragment.book ?: return
        when (kind) {
            0, 1 -> fragment.adsManager.showRewarded(PlayerMode.PLAYER, true)
            2 -> activity.startActivity(Intent(activity, ContentsActivity::class.java).apply {
                putExtra("book", book.toJson2())
                fragment.viewModel.chaptersList?.let { putExtra("contents", it.toJson3()) }
                putExtra("currentChapterIndex", fragment.chapterIndex)
            })
            3 -> command(activity, "player.prev_chapter")
            4 -> command(activity, "player.next_chapter")
            5 -> fragment.skipSeconds(-30)
            6 -> fragment.skipSeconds(30)
            7 -> {
                // The speed steps through SPEEDS and wraps around after the fastest.
                val current = fragment.prefUtils.getSpeed()
                val next = SPEEDS.firstOrNull { it > current } ?: SPEEDS.first()
                fragment.setPlaybackSpeed(next)
            }
            8 -> activity.startService(Intent(activity, DownloadManager::class.java).apply {
                // A second request for a book that is downloading cancels it.
                action = "dlmgr.download"
                putExtra("dlmgr.book", book.toJson2())
            })
            9 -> {
                // A running player toggles; otherwise the book is started as playBook decides.
                if (PlayerService.isRunning() && book == fragment.currentBookHelper.getCurrentBook()) {
                    command(activity, "player.play_pause_toggle")
                } else {
                    fragment.playBook(true, false)
                }
            }
            10, 11 -> fragment.openTimer()
            12 -> addBookmarkCoroutine(
                fragment.binding?.titleText?.text?.toString().orEmpty(),
                fragment.viewModel.progressIndex.toDouble(),
                fragment.viewModel,
            )
            13 -> fragment.hideAdsBubble()
            else -> activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun command(activity: android.content.Context, command: String) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("player.command").putExtra("player.command", command))
    }

    companion object {
        val SPEEDS = floatArrayOf(0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f)
    }
}
