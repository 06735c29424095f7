package app.player.listener

import app.audio.AudioCapabilitiesResolver
import app.book.BookFragment
import app.chapters.ChaptersListFragment
import app.chapters.DownloadProgressCoroutine
import app.chapters.PlaybackFlowCollector
import app.chapters.PlayerFragment
import app.chapters.PlayerViewModel
import app.constraints.BroadcastConstraintTracker
import app.constraints.NetworkStateTracker
import app.converters.Coroutines
import app.display.ScreenStateMonitor
import app.jobs.ViewModelJob
import app.login.LoginCodeFragment
import app.login.ProfileFragment
import app.measurement.MeasurementFlags
import app.measurement.MeasurementService
import app.media.PlaybackAudioAttributes
import app.reader.ReaderFragment
import app.signals.FlagRunnable
import app.support.LogTags
import app.support.TaskGate
import app.tasks.TaskRunnable
import app.ui.fragment.BaseUserDialog
import app.ui.fragment.DownloadDialog
import app.ui.fragment.SubscriptionPurchaseDialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Handler
import android.view.KeyEvent

import androidx.appcompat.app.z_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import androidx.media3.session.e4_2
import androidx.media3.session.legacy.q0_2
import androidx.work.n_2

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.ui.player.TimerActivity
import com.google.android.gms.internal.ads.e71
import com.google.android.gms.internal.ads.ji_2
import com.google.android.gms.internal.ads.kh1
import com.google.android.gms.internal.ads.ky2
import com.google.android.gms.internal.ads.lj0
import com.google.android.gms.internal.ads.lz1
import com.google.android.gms.internal.ads.o11
import com.google.android.gms.internal.ads.oc0
import com.google.android.gms.internal.ads.pg_2
import com.google.android.gms.internal.ads.r70
import com.google.android.gms.internal.ads.v11
import com.google.android.gms.internal.ads.yy0
import com.google.android.gms.internal.measurement.mb_2

import com.mbridge.msdk.config.dynamic.utils.image.e_2

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * BroadcastReceiver that picks its handler by [kind]; each handler acts on [target].
 */
class ReceiverDispatcher(
    val kind: Int,
    val target: Any,
) : BroadcastReceiver() {

    /**
     * Selects kind 7, audio becoming noisy, with receiver as the target.
     */
    constructor(source: oc0, receiver: v11) : this(7, receiver)

    /**
     * Selects kind 6, screen on and off, with monitor as the target.
     */
    constructor(monitor: kh1) : this(6, monitor)

    /**
     * Selects kind 9, the measurement receiver, with service as the target.
     */
    constructor(service: MeasurementService) : this(9, service)

    /**
     * The value of kind must match the type of target. Each branch casts target to its own type,
     * and a mismatch throws ClassCastException when the broadcast arrives.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any kind outside 0 to 26 falls through to the battery handler at the end.
        when (kind) {
            0 -> { // notification actions
                val nm = target as NotificationManager2
                val startId = nm.notificationId
                val player = nm.player
                // An intent without INSTANCE_ID defaults to the current notificationId and so
                // passes. One carrying a different id is ignored, as is anything received while
                // inactive or without a player.
                if (nm.isActive && player != null &&
                    intent!!.getIntExtra("INSTANCE_ID", startId) == startId) {
                        when (intent.action) {
                            "androidx.media3.ui.notification.play" -> {
                                LogTags.play(player)
                            }
                            "androidx.media3.ui.notification.pause" -> {
                                LogTags.pause(player)
                            }
                            "androidx.media3.ui.notification.prev" -> {
                                // Each transport action runs only when the player reports the
                                // matching command as available. Otherwise the tap does nothing.
                                if (player.isCommandAvailable(7)) player.seekToPrevious()
                            }
                            "androidx.media3.ui.notification.rewind" -> {
                                if (player.isCommandAvailable(11)) player.seekBack()
                            }
                            "androidx.media3.ui.notification.ffwd" -> {
                                if (player.isCommandAvailable(12)) player.seekForward()
                            }
                            "androidx.media3.ui.notification.next" -> {
                                if (player.isCommandAvailable(9)) player.seekToNext()
                            }
                            "androidx.media3.ui.notification.stop" -> {
                                // Stop and clear are checked separately, so a player that allows
                                // stopping but not item changes is stopped and keeps its items.
                                if (player.isCommandAvailable(3)) player.stop()
                                if (player.isCommandAvailable(20)) player.clearMediaItems()
                            }
                            "androidx.media3.ui.notification.dismiss" ->
                                nm.dismiss()
                        }
                    }
            }

            1 -> {
                (target as z_2).W()
            }

            2 -> { // media button
                val action = intent!!.action
                if (Intent.ACTION_MEDIA_BUTTON == action) {
                    val event = intent.getParcelableExtra<KeyEvent?>(Intent.EXTRA_KEY_EVENT)
                    if (event != null) ((target as e4_2).k.b.c as q0_2).a.dispatchMediaButtonEvent(event)
                }
            }

            3 -> {
                (target as pg_2).c()
            }

            4 -> {
                (target as ji_2).d(3)
            }

            5 -> {
                (target as yy0).a.execute(lz1(20, this@ReceiverDispatcher, context))
            }

            6 -> { // screen on/off
                val sr = target as kh1
                // Other actions are ignored. The flag is written after the listeners are called,
                // so during dispatch it still holds the previous state.
                if (intent!!.action == Intent.ACTION_SCREEN_OFF) {
                    sr.a(true, sr.c)
                    sr.b = true
                } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                    sr.a(false, sr.c)
                    sr.b = false
                }
            }

            7 -> { // audio becoming noisy
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent!!.action) {
                    (target as v11).d(r70(4))
                }
            }

            8 -> { // audio capabilities changed
                // Registering for a sticky broadcast delivers the last one at once. Skipping it
                // means the callback only sees changes that happen after registration.
                if (!isInitialStickyBroadcast) {
                    val cb = target as o11
                    cb.i(ky2.b(context, intent, cb.k as lj0?, cb.j as AudioDeviceInfo?))
                }
            }

            9 -> { // measurement app receiver
                val service = target as MeasurementService
                // A null intent or a null action is logged as a warning and ignored.
                if (intent == null) {
                    val logger = service.logger
                    MeasurementService.checkInitialized(logger)
                    logger.warning.log("App receiver called with null intent")
                    return
                }

                val action = intent.action
                if (action == null) {
                    val logger = service.logger
                    MeasurementService.checkInitialized(logger)
                    logger.warning.log("App receiver called with null action")
                    return
                }

                when (action) {
                    "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.info.log("[sgtm] App Receiver notified batches are available")
                        val scheduler = service.scheduler
                        MeasurementService.checkInitialized(scheduler)
                        // The work is posted to the scheduler rather than run inside onReceive.
                        scheduler.post(TaskRunnable(17, this@ReceiverDispatcher))
                    }
                    "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                        mb_2.a()
                        // When the flag is off, the broadcast returns without logging or
                        // scheduling anything.
                        if (!service.config.isEnabled(null, MeasurementFlags.TRIGGER_HANDLING)) return

                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.info.log("App receiver notified triggers are available")
                        val scheduler = service.scheduler
                        MeasurementService.checkInitialized(scheduler)
                        scheduler.post(TaskRunnable(18, service))
                    }
                    else -> {
                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.warning.log("App receiver called with unknown action")
                    }
                }
            }

            // A null intent is never passed to the tracker.
            10 -> {
                if (intent != null) {
                    (target as BroadcastConstraintTracker).onBroadcastReceive(intent)
                }
            }

            11 -> { // connectivity change
                // A null intent or action returns early. Any action other than CONNECTIVITY_ACTION
                // is ignored.
                if (intent == null || intent.action == null) return
                if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    n_2.e().c(NetworkStateTracker.TAG, "Network broadcast received")
                    val tracker = target as NetworkStateTracker
                    // The network state is read again on every broadcast; the intent extras are
                    // not used.
                    tracker.setState(tracker.readNetworkState())
                }
            }

            12 -> {
                ((target as TaskGate).executor as Executor).execute(e_2(19, this@ReceiverDispatcher, context))
            }

            13 -> {
                val viewModel = (target as BookFragment).viewModel
                Coroutines.launch(viewModel.viewModelScope, viewModel.workContext, null,
                    ViewModelJob(viewModel, null, 9), 2)
            }

            14 -> {
                (target as DownloadDialog).updateTermsAndPrice()
            }

            15 -> {
                val bud = target as BaseUserDialog
                // The dialog is only acted on when the user's status is valid.
                if (bud.user.status.isValid()) bud.j(false, false)
            }

            16 -> {
                (target as SubscriptionPurchaseDialog).refresh()
            }

            17 -> { // download cancel
                val manager = target as DownloadManager
                if ("dlmgr.cancel" == intent!!.action) {
                    // A missing extra gives 0. Zero is treated as no book, and an id with no
                    // active job is ignored.
                    val bookId = intent.getIntExtra("dlmgr.bookid", 0)
                    if (bookId == 0) return
                    val job = manager.activeJobs.get(bookId)
                    if (job != null) manager.finishJob(job)
                }
            }

            18 -> {
                val fragment = target as PlayerFragment
                fragment.refreshState()
                fragment.refreshViews()
            }

            19 -> { // player state and position
                val vm = target as PlayerViewModel
                val context = (vm).coroutineContext
                when (intent!!.action) {
                    "playerStateChanged" -> {
                        Coroutines.launch(vm.viewModelScope, context, null,
                            DownloadProgressCoroutine(intent, vm, null, 2), 2)
                    }
                    "playerPositionChanged" -> {
                        val seconds = intent.getLongExtra("seconds", 0L)
                        // The position is stored before the collector is launched and before
                        // seekTo reads it back. toInt keeps only the low 32 bits of the long.
                        vm.progressIndex = seconds.toInt()
                        Coroutines.launch(vm.viewModelScope, context, null,
                            PlaybackFlowCollector(vm, null, 1), 2)
                        vm.seekTo(vm.progressIndex)
                    }
                }
            }

            20 -> { // timer chapter position
                val ta = target as TimerActivity
                val response = ta.chapters
                // With fewer than two chapters there is no chapter to switch to, so nothing is
                // updated.
                if (response == null || response.chapterCount < 2) return
                val seconds = intent!!.getLongExtra("seconds", 0L)
                ta.position = seconds.toInt()
                // Seconds are converted to milliseconds for the lookup, for example 90 s becomes
                // 90000 ms.
                val idx = response.findChapterIndex(
                    TimeUnit.SECONDS.toMillis(ta.position.toLong())
                )
                // A result of -1 means no chapter matched. The index is only written when it
                // actually changes.
                if (idx != -1 && ta.chapterIndex != idx) ta.chapterIndex = idx
            }

            21 -> { // chapter list sync
                val f = target as ChaptersListFragment
                // A missing response and an empty or null chapter list both end handling here.
                var response: ChaptersListResponse? = f.chaptersResponse ?: return
                if (response.chapters.isNullOrEmpty()) response = null
                if (response == null) return
                val seconds = intent!!.getLongExtra("seconds", 0L)
                val idx = response.findChapterIndex(
                    TimeUnit.SECONDS.toMillis(seconds)
                )
                // The adapter is only refreshed when the chapter changes, and is skipped while it
                // is null.
                if (idx != -1 && f.currentChapterIndex != idx) {
                    f.currentChapterIndex = idx
                    val adapter = f.adapter
                    // The selected index and the chapters are set before notifyDataSetChanged so
                    // the redraw uses both.
                    if (adapter != null) {
                        adapter.selectedIndex = idx
                        adapter.chapters = response.chapters
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            22 -> { // screen on/off
                val sr = target as ScreenStateMonitor
                // Other actions are ignored. screenOff is written after dispatchScreenState
                // returns, so during dispatch it still holds the previous state.
                if (intent!!.action == Intent.ACTION_SCREEN_OFF) {
                    sr.dispatchScreenState(true, sr.listeners)
                    sr.screenOff = true
                } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                    sr.dispatchScreenState(false, sr.listeners)
                    sr.screenOff = false
                }
            }

            23 -> { // audio capabilities changed
                // The initial sticky delivery is skipped here as well, so only later capability
                // changes reach the callback.
                if (!isInitialStickyBroadcast) {
                    val cb = target as o11
                    cb.d(AudioCapabilitiesResolver.resolve(context, intent,
                        cb.k as PlaybackAudioAttributes?, cb.j as AudioDeviceInfo?))
                }
            }

            24 -> {
                val fragment: Fragment = target as LoginCodeFragment
                // An IllegalStateException from the fragment manager call is swallowed, so it
                // never escapes onReceive.
                try {
                    val activity = fragment.activity
                    // A fragment that is no longer attached has no activity, and then nothing is
                    // done.
                    if (activity != null) {
                        val manager: FragmentManager? = activity.supportFragmentManager
                        manager?.T()
                    }
                } catch (ignored: IllegalStateException) {
                }
            }

            25 -> {
                (target as ProfileFragment).updateSubscriptionViews()
            }

            26 -> {
                val fragment = target as ReaderFragment
                fragment.refreshState()
                fragment.refreshViews()
            }

            else -> { // battery state
                // The plugged extra is 0 on battery and positive when plugged in. A missing extra
                // defaults to -1 and counts as unplugged, so the runnable receives true when
                // running on battery.
                if (Intent.ACTION_BATTERY_CHANGED != intent!!.action) return
                val plugged = intent.getIntExtra("plugged", -1) > 0
                ((target as e71).f as Handler).post(FlagRunnable(7, this@ReceiverDispatcher, !plugged))
            }
        }
    }

}
