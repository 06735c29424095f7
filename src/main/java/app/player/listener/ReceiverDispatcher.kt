/*
 * Routes each broadcast to one action on a single target, chosen by the integer kind fixed at
 * construction. Each kind casts target to the type it expects, so kind and target must be paired
 * when the receiver is built, or the cast throws ClassCastException. Most kinds ignore the intent
 * and only refresh views or data on the target. Download cancel, player events and the chapter
 * trackers read the action or a seconds extra. Unknown kinds do nothing.
 */
package app.player.listener

import app.book.BookFragment
import app.chapters.ChaptersListFragment
import app.chapters.PlaybackPosition
import app.chapters.downloadProgressCoroutine
import app.chapters.PlayerFragment
import app.chapters.PlayerViewModel
import app.playback.CoroutineBody
import app.login.LoginCodeFragment
import app.login.ProfileFragment
import app.reader.ReaderFragment
import app.ui.fragment.BaseUserDialog
import app.ui.fragment.DownloadDialog
import app.ui.fragment.SubscriptionPurchaseDialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.ui.player.TimerActivity


import java.util.concurrent.TimeUnit

/**
 * BroadcastReceiver that picks its handler by [kind]; each handler acts on [target].
 */
class ReceiverDispatcher(
    val kind: Int,
    val target: Any,
) : BroadcastReceiver() {

    /**
     * Kinds 17, 19, 20 and 21 dereference intent with !!, so they need a non-null intent; the
     * other kinds read neither context nor intent.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            // The optimizer had merged library receivers into this class as further kinds
            // (notification and media-button actions, ad SDKs, measurement, WorkManager, screen,
            // audio capabilities, battery); only the app's receivers stay.
            13 -> {
                val viewModel = (target as BookFragment).viewModel
                // The work is launched in viewModelScope, so onReceive returns at once and the job
                // is cancelled when the view model is cleared.
                viewModel.viewModelScope.launch(viewModel.coroutineContext) { CoroutineBody(viewModel, 9).invoke(null) }
            }

            14 -> {
                (target as DownloadDialog).updateTermsAndPrice()
            }

            15 -> {
                val bud = target as BaseUserDialog
                // A subscribed user's offer closes; a page on this base (the book page, in a
                // container, not shown as a dialog) stays.
                if (bud.user.isSubscribed() && bud.showsDialog) bud.dismiss()
            }

            16 -> {
                (target as SubscriptionPurchaseDialog).populateSubscriptions()
            }

            17 -> { // download cancel
                val manager = target as DownloadManager
                // Only the cancel action is handled; any other action delivered here is ignored.
                if ("dlmgr.cancel" == intent!!.action) {
                    val bookId = intent.getIntExtra("dlmgr.bookid", 0)
                    // Zero is the getIntExtra default, so an intent without the book id extra
                    // stops here before downloadJobs is consulted.
                    if (bookId == 0) return
                    val job = manager.downloadJobs.get(bookId)
                    // An id with no entry in downloadJobs is ignored.
                    if (job != null) manager.finishJob(job)
                }
            }

            18 -> {
                val fragment = target as PlayerFragment
                fragment.updateAdsVisibility()
                fragment.updateAdsInfo()
            }

            19 -> { // player state and position
                val vm = target as PlayerViewModel
                val context = (vm).coroutineContext
                when (intent!!.action) {
                    "playerStateChanged" -> {
                        vm.viewModelScope.launch(context) { downloadProgressCoroutine(intent, vm) }
                    }
                    "playerPositionChanged" -> {
                        // A missing extra yields 0, and the Long is narrowed to Int for
                        // progressIndex.
                        val seconds = intent.getLongExtra("seconds", 0L)
                        vm.progressIndex = seconds.toInt()
                        vm.viewModelScope.launch(context) {
                            vm.positionEvents.emit(PlaybackPosition(vm.progressIndex, vm.book.duration))
                        }
                        // progressIndex is set first, so the launched emit and this direct seek
                        // use the same index; the seek runs without waiting for the emit.
                        vm.seekTo(vm.progressIndex)
                    }
                }
            }

            20 -> { // timer chapter position
                val ta = target as TimerActivity
                val response = ta.chapters
                // With fewer than two chapters there is nothing to switch between, so even
                // position is left unchanged.
                if (response == null || response.getChapterCount() < 2) return
                val seconds = intent!!.getLongExtra("seconds", 0L)
                ta.position = seconds.toInt()
                // findChapterIndex takes milliseconds, so 90 seconds becomes 90000; a result of -1
                // leaves chapterIndex as it was.
                val idx = response.findChapterIndex(
                    TimeUnit.SECONDS.toMillis(ta.position.toLong())
                )
                if (idx != -1 && ta.chapterIndex != idx) ta.chapterIndex = idx
            }

            21 -> { // chapter list sync
                val f = target as ChaptersListFragment
                var response: ChaptersListResponse? = f.chaptersResponse ?: return
                // A response whose chapter list is null or empty is handled like no response.
                if (response?.chapters.isNullOrEmpty()) response = null
                if (response == null) return
                val seconds = intent!!.getLongExtra("seconds", 0L)
                val idx = response.findChapterIndex(
                    TimeUnit.SECONDS.toMillis(seconds)
                )
                // Nothing is redrawn unless the chapter changes; with a null adapter only
                // currentChapterIndex is updated.
                if (idx != -1 && f.currentChapterIndex != idx) {
                    f.currentChapterIndex = idx
                    val adapter = f.adapter
                    if (adapter != null) {
                        adapter.selectedIndex = idx
                        adapter.chapters = response.chapters
                        // A full rebind redraws both the previously selected row and the new one.
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            24 -> {
                val fragment: Fragment = target as LoginCodeFragment
                // popBackStack can throw IllegalStateException, for example once the activity has
                // saved its state; that case is caught and the broadcast has no effect.
                try {
                    val activity = fragment.activity
                    if (activity != null) {
                        val manager: FragmentManager? = activity.supportFragmentManager
                        manager?.popBackStack()
                    }
                } catch (ignored: IllegalStateException) {
                }
            }

            25 -> {
                (target as ProfileFragment).updateSubscriptionViews()
            }

            26 -> {
                val fragment = target as ReaderFragment
                // Visibility is updated before the ad timer.
                fragment.updateAdsVisibility()
                fragment.updateAdsTimer()
            }

            else -> Unit
        }
    }

}
