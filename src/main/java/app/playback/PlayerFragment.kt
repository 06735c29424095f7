/*
 * Builds the playback controller's components, one per kind value: a Wi-Fi lock, an asynchronously
 * built media controller, an initialized media session, a media session over a newly configured
 * ExoPlayer, or the streaming media source factory. Each call constructs a new object, and
 * Function0 lets an instance be called with no arguments. In kind 3 the controller becomes the
 * session callback and its player wrapper becomes the ExoPlayer media source factory.
 */
package app.playback

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import app.dispatch.DispatchCallback
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * Creates one of the player's lazily built components; [kind] selects which one.
 */
class PlayerFragment(
    val player: MediaPlaybackController,
    val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any kind outside 0 to 3 falls through to the else branch and builds the media source
        // factory.
        return when (kind) {
            0 -> {
                // Low-latency mode exists only from Android Q; earlier versions use
                // high-performance mode.
                val wifiLockType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) WifiManager.WIFI_MODE_FULL_HIGH_PERF else WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                val context = player.context.applicationContext
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifiManager.createWifiLock(wifiLockType, "pf_player_lock")
            }
            1 -> {
                val context = player.context
                val sessionToken = player.getMediaSession().token
                // buildAsync returns a future, not a connected controller, so callers must wait on
                // it before use.
                MediaController.Builder(context, sessionToken).buildAsync()
            }
            2 -> {
                // runBlocking blocks the calling thread until initializeMediaSession returns, and
                // its result becomes the component.
                runBlocking { player.initializeMediaSession() }
            }
            3 -> {
                val savedImage = player
                val context = savedImage.context
                val service = savedImage.service
                val bookData = savedImage.currentBook
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward
                // instead of a new one being stacked, and the current book, if any, goes along as
                // JSON under open_player.
                val intent = Intent(context, MainActivity::class.java).apply {
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    bookData?.let {
                        putExtra("open_player", it.toJson2())
                    }
                }
                // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent, so the
                // open_player payload stays current.
                val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                val pendingIntent = PendingIntent.getActivity(
                    service.applicationContext,
                    0,
                    intent,
                    pendingIntentFlags
                )
                val renderersFactory = DefaultRenderersFactory(context)
                val trackSelector = DefaultTrackSelector(context)
                val bufferMs = savedImage.saveIntervalMillis
                // Minimum and maximum buffer both use saveIntervalMillis, which fixes the buffer
                // target; playback starts at 1000 ms buffered, and at 2000 ms after a rebuffer.
                // The builder rejects a minimum below 2000, so saveIntervalMillis must be at least
                // that.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(bufferMs, bufferMs, 1000, 2000)
                    .build()
                val exoPlayer = ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setLooper(Looper.getMainLooper())
                    .setSeekBackIncrementMs(TimeUnit.SECONDS.toMillis(30L))
                    .setSeekForwardIncrementMs(TimeUnit.SECONDS.toMillis(30L))
                    .setMediaSourceFactory(savedImage.getPlayerWrapper())
                    .build()
                // The session opens MainActivity through the pending intent built above.
                MediaSession.Builder(service, exoPlayer)
                    .setSessionActivity(pendingIntent)
                    .setCallback(savedImage)
                    .build()
            }
            else -> {
                val factory = player.contentLoaderFactory
                val handler = player.mainHandler
                val loadEventListener = LoadEventListener(player)
                val dispatchCallback = DispatchCallback(1, player)
                // Each dependency is fetched with get() from the singleton component's providers
                // when the factory is constructed.
                val component = factory.parent.singletonComponent
                StreamMediaSourceFactory(
                    component.progressSyncManagerProvider.get(),
                    component.prefUtilsProvider.get(),
                    component.currentBookHelperProvider.get(),
                    component.userProvider.get(),
                    component.httpClientProvider.get(),
                    component.apiInterfaceProvider.get(),
                    component.queueProvider.get(),
                    component.applicationContextModule.context,
                    component.appHelperProvider.get(),
                    loadEventListener,
                    handler,
                    dispatchCallback
                )
            }
        }
    }
}
