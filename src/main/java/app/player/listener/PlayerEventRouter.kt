/*
 * Reacts to Media3 player callbacks by the integer kind. Only kind 1 does any work, and only in
 * three callbacks: playing changes, playback state changes and player errors. For those, target is
 * cast to MediaPlaybackController on each event. The router then drives that controller's service
 * state, Wi-Fi lock, focus flags and retry counter, and launches coroutines in its playerScope.
 * State is published as a local "playerStateChanged" broadcast whose "isPlaying" extra is read
 * from the controller's media controller. onPlayerError increments retryCount and
 * onPlaybackStateChanged resets it on READY, so the two share one retry budget.
 */
package app.player.listener

import android.content.Intent
import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import app.playback.PlaybackErrorRetryCoroutine
import app.playback.emitPlaying
import kotlinx.coroutines.launch
import app.playback.PlaybackTimeoutCoroutine
import app.playback.PlayerSuspendLambda

/**
 * Player listener whose behaviour is chosen by [kind]; [target] is the object it reports to.
 */
class PlayerEventRouter(
    val kind: Int,
    val target: Any
) : Player.Listener {
    private fun handleFlagA(value: Boolean) = Unit
    private fun handlePositionA(value: Long) = Unit
    private fun handleFlagB(value: Boolean) = Unit
    private fun handlePositionB(value: Long) = Unit
    private fun handleFlagC(value: Boolean) = Unit
    private fun handlePositionC(value: Long) = Unit
    private fun handleFlagD(value: Boolean) = Unit
    private fun handlePositionD(value: Long) = Unit
    private fun handlePositionE(value: Long) = Unit
    private fun handleFlagE(value: Boolean) = Unit
    private fun handlePositionF(value: Long) = Unit
    private fun handleFlagF(value: Boolean) = Unit
    private fun handlePositionG(value: Long) = Unit
    private fun handleFlagG(value: Boolean) = Unit
    private fun handleMediaItemH(item: MediaItem, reason: Int) = Unit
    private fun handleFlagH(value: Boolean) = Unit
    private fun handleMediaItemI(item: MediaItem, reason: Int) = Unit
    private fun handleFlagI(value: Boolean) = Unit
    private fun handleMediaItemJ(item: MediaItem, reason: Int) = Unit
    private fun handleFlagJ(value: Boolean) = Unit
    private fun handleMetadataK(metadata: MediaMetadata) = Unit
    private fun handleIndexPairK(first: Int, second: Int) = Unit
    private fun handleMetadataL(metadata: MediaMetadata) = Unit
    private fun handleIndexPairL(first: Int, second: Int) = Unit
    private fun handleMetadataM(metadata: MediaMetadata) = Unit
    private fun handleIndexPairM(first: Int, second: Int) = Unit
    private fun handleMetaN(metadata: Metadata) = Unit
    private fun handleTimelineN(timeline: Timeline, reason: Int) = Unit
    private fun handleMetaO(metadata: Metadata) = Unit
    private fun handleTimelineO(timeline: Timeline, reason: Int) = Unit
    private fun handleMetaP(metadata: Metadata) = Unit
    private fun handleTimelineP(timeline: Timeline, reason: Int) = Unit
    private fun handleIndexFlagQ(index: Int, flag: Boolean) = Unit
    private fun handleTrackParamsQ(params: TrackSelectionParameters) = Unit
    private fun handleIndexFlagR(index: Int, flag: Boolean) = Unit
    private fun handleTrackParamsR(params: TrackSelectionParameters) = Unit
    private fun handleIndexFlagS(index: Int, flag: Boolean) = Unit
    private fun handleTrackParamsS(params: TrackSelectionParameters) = Unit
    private fun handlePlaybackParamsT(params: PlaybackParameters) = Unit
    private fun handleTracksT(tracks: Tracks) = Unit
    private fun handlePlaybackParamsU(params: PlaybackParameters) = Unit
    private fun handleTracksU(tracks: Tracks) = Unit
    private fun handlePlaybackParamsV(params: PlaybackParameters) = Unit
    private fun handleTracksV(tracks: Tracks) = Unit
    private fun handleIndexW(index: Int) = Unit
    private fun handleVideoSizeW(size: VideoSize) = Unit
    private fun handleIndexX(index: Int) = Unit
    private fun handleVideoSizeX(size: VideoSize) = Unit
    private fun handleIndexY(index: Int) = Unit
    private fun handleVideoSizeY(size: VideoSize) = Unit
    private fun handleIndexZ(index: Int) = Unit
    private fun handleVolumeZ(value: Float) = Unit
    private fun handleAudioAttributesA(attributes: AudioAttributes) = Unit
    private fun handleRepeatModeA(mode: Int) = Unit
    private fun handleVolumeA(value: Float) = Unit
    private fun handleAudioAttributesB(attributes: AudioAttributes) = Unit
    private fun handleErrorB(error: PlaybackException) = Unit
    private fun handleVolumeB(value: Float) = Unit
    private fun handleAudioAttributesC(attributes: AudioAttributes) = Unit
    private fun handleErrorC(error: PlaybackException) = Unit
    private fun handleIndexD(index: Int) = Unit
    private fun handleErrorD(error: PlaybackException) = Unit
    private fun handleIndexE(index: Int) = Unit
    private fun handleErrorE(error: PlaybackException) = Unit
    private fun handleIndexF(index: Int) = Unit
    private fun handleErrorF(error: PlaybackException) = Unit
    private fun handleCommandsG(commands: Player.Commands) = Unit
    private fun handleIndexFlagG(index: Int, flag: Boolean) = Unit
    private fun handleCommandsH(commands: Player.Commands) = Unit
    private fun handleIndexFlagH(index: Int, flag: Boolean) = Unit
    private fun handleCommandsI(commands: Player.Commands) = Unit
    private fun handleIndexFlagI(index: Int, flag: Boolean) = Unit
    private fun handleCuesJ(cues: List<Cue>) = Unit
    private fun handleMetadataJ(metadata: MediaMetadata) = Unit
    private fun handleCueK(cues: CueGroup) = Unit
    private fun handleMetadataK0(metadata: MediaMetadata) = Unit
    private fun handleCuesL(cues: List<*>) = Unit
    private fun handleMetadataL0(metadata: MediaMetadata) = Unit
    private fun handleCueM(cues: CueGroup) = Unit
    private fun handleIndexM(index: Int) = Unit
    private fun handleCuesN(cues: List<*>) = Unit
    private fun handlePositionPairN(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) = Unit
    private fun handleCueO(cues: CueGroup) = Unit
    private fun handleIndexO(index: Int) = Unit
    private fun handleDeviceInfoP(info: DeviceInfo) = Unit
    private fun handlePositionPairP(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) = Unit
    private fun handleDeviceInfoQ(info: DeviceInfo) = Unit
    private fun handleIndexQ(index: Int) = Unit
    private fun handleDeviceInfoR(info: DeviceInfo) = Unit
    private fun handlePositionPairR(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) = Unit
    private fun handleIndexFlagS0(index: Int, flag: Boolean) = Unit
    private fun handleResetS() = Unit
    private fun handleIndexFlagT(index: Int, flag: Boolean) = Unit
    private fun handleResetT() = Unit
    private fun handleIndexFlagU(index: Int, flag: Boolean) = Unit
    private fun handleResetU() = Unit
    private fun handleEventsV(player: Player, events: Player.Events) = Unit
    private fun handleIndexV(index: Int) = Unit
    private fun handleFlagW(value: Boolean) = Unit
    private fun handleIndexW0(index: Int) = Unit
    private fun handleFlagX(value: Boolean) = Unit
    private fun handleIndexX0(index: Int) = Unit
    private fun handleFlagY(value: Boolean) = Unit
    private fun handlePositionY(value: Long) = Unit
    private fun handleFlagZ(value: Boolean) = Unit
    private fun handlePositionZ(value: Long) = Unit

    /**
     * Every branch of this when yields Unit, so an audio attributes change has no effect for any
     * kind, 0 and 1 included; the same holds for each override below whose branches are all Unit.
     */
    override fun onAudioAttributesChanged(attributes: AudioAttributes) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * This is the older List<Cue> overload of onCues; the CueGroup overload further down is
     * likewise empty for every kind.
     */
    override fun onCues(cues: List<Cue>) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * Device volume and mute changes are ignored for every kind, as is the Float player volume in
     * onVolumeChanged.
     */
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * Kind 1 needs a MediaPlaybackController as target; a mismatch fails with ClassCastException
     * on the first event that casts.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        // The optimizer had merged library player listeners into this class as kinds 0 and the
        // default (a controls view's progress updater, a holder of four listeners); the app's
        // kind 1 does nothing here.
        when (kind) {
            1 -> Unit
            else -> Unit
        }
    }

    /**
     * Loading changes are ignored here and in the older onLoadingChanged, so buffering progress
     * reaches this class only through onPlaybackStateChanged.
     */
    override fun onIsLoadingChanged(isLoading: Boolean) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        when (kind) {
            0 -> Unit
            1 -> {
                val controller = target as MediaPlaybackController
                if (isPlaying) {
                    // Code 3 is the same service state that onPlaybackStateChanged sets for READY
                    // with playWhenReady true, so both paths agree when playback starts.
                    controller.updateServiceState(3)
                    // The extra is taken from the media controller's current state, not from the
                    // isPlaying argument. For example, a controller in BUFFERING gives true even
                    // though Media3 reports isPlaying as false while buffering.
                    LocalBroadcastManager.getInstance(controller.context).sendBroadcast(Intent("playerStateChanged").apply {
                        // Buffering is reported as playing.
                        putExtra("isPlaying", controller.getMediaController().run {
                            when (this.playbackState) {
                                Player.STATE_BUFFERING -> true
                                Player.STATE_READY -> this.isPlaying
                                Player.STATE_ENDED -> false
                                Player.STATE_IDLE -> false
                                else -> false
                            }
                        })
                    })
                } else if (controller.getMediaController().playbackState != Player.STATE_ENDED) {
                    // Pausing while READY changes playWhenReady but not playbackState, so the
                    // player sends no onPlaybackStateChanged. This direct call runs the
                    // paused-READY branch (service state 2, focus flags) and sends the broadcast.
                    // ENDED is skipped so that reaching the end does not launch the
                    // end-of-playback coroutine again from here.
                    onPlaybackStateChanged(controller.getMediaController().playbackState)
                }
                // emitPlaying is launched for both true and false. It runs in playerScope after
                // this callback returns, so it can complete after the broadcast has gone out.
                controller.playerScope.launch { emitPlaying(controller, isPlaying) }
            }
            else -> Unit
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onMetadata(metadata: Metadata) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (kind) {
            0 -> Unit
            // This branch is also entered from onIsPlayingChanged with the controller's current
            // state, so it must tolerate being run for a state the player has not just changed to.
            1 -> {
                val controller = target as MediaPlaybackController
                val playerScope = controller.playerScope
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        controller.updateServiceState(2)
                        // IDLE uses service state 2, the same code as a paused READY or a
                        // BUFFERING without playWhenReady, and additionally launches
                        // PlayerSuspendLambda with selector 9.
                        playerScope.launch { PlayerSuspendLambda(9, controller).invoke(this) }
                    }
                    Player.STATE_BUFFERING -> {
                        // The service state depends on whether playback will continue once data
                        // arrives. For example, buffering with playWhenReady true sets 6, while
                        // buffering after a pause sets 2.
                        if (controller.getMediaController().playWhenReady) {
                            controller.updateServiceState(6)
                        } else {
                            controller.updateServiceState(2)
                        }
                    }
                    Player.STATE_READY -> {
                        // Reaching READY restores the full maxPlayRetries budget that
                        // onPlayerError consumes. For example, after two failed attempts and a
                        // successful retry, the next error reads 0 again.
                        controller.retryCount.set(0)
                        if (controller.getMediaController().playWhenReady) {
                            // WifiLock is reference-counted by default, so each acquire needs its
                            // own release. Checking isHeld keeps at most one acquire outstanding
                            // when READY with playWhenReady is reported repeatedly.
                            if (!controller.wifiLock.value.isHeld) {
                                controller.wifiLock.value.acquire()
                            }
                            // Clearing pausedByFocusLoss here means that a later pause while READY
                            // takes the branch below, which turns off resume-on-focus-gain, unless
                            // the flag is set again first.
                            controller.shouldResumeOnFocusGain = true
                            controller.pausedByFocusLoss = false
                            controller.updateServiceState(3)
                        } else {
                            // A pause not flagged as focus loss turns off resume on focus gain and
                            // launches PlayerSuspendLambda with selector 8. A pause flagged as
                            // focus loss leaves shouldResumeOnFocusGain as it was, so playback can
                            // resume when focus returns. Either way the service state becomes 2.
                            if (!controller.pausedByFocusLoss) {
                                controller.shouldResumeOnFocusGain = false
                                playerScope.launch { PlayerSuspendLambda(8, controller).invoke(this) }
                            }
                            controller.updateServiceState(2)
                        }
                    }
                    Player.STATE_ENDED -> {
                        // The position is read once and passed to the coroutine, so the coroutine
                        // works with the value at the time the end was reached.
                        val currentPosition = controller.getMediaController().currentPosition
                        // Both values must be positive. A position of 0 or an unknown duration
                        // (Media3's C.TIME_UNSET is negative) skips the coroutine, and ENDED never
                        // changes the service state.
                        if (currentPosition > 0L && controller.getMediaController().duration > 0L) {
                            playerScope.launch { PlaybackTimeoutCoroutine(currentPosition, controller) }
                        }
                    }
                    else -> controller.updateServiceState(0)
                }
                // The broadcast is sent after every state case, ENDED included. It reads the
                // controller's state again rather than the playbackState parameter, so the extra
                // reflects the media controller even when this method is called directly.
                LocalBroadcastManager.getInstance(controller.context).sendBroadcast(Intent("playerStateChanged").apply {
                    // Buffering is reported as playing.
                    putExtra("isPlaying", controller.getMediaController().run {
                        when (this.playbackState) {
                            Player.STATE_BUFFERING -> true
                            Player.STATE_READY -> this.isPlaying
                            Player.STATE_ENDED -> false
                            Player.STATE_IDLE -> false
                            else -> false
                        }
                    })
                })
            }
            else -> Unit
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onPlayerError(error: PlaybackException) {
        when (kind) {
            0 -> Unit
            1 -> {
                val controller = target as MediaPlaybackController
                // Connectivity is refreshed on every error, so all three branches below test the
                // same isOnline value for this error.
                val isOnline = controller.networkHelper.refreshConnectivity(false)
                // getAndIncrement returns the old value, and it runs before isOnline is checked,
                // so the counter grows even offline. With maxPlayRetries = 3, the counts 0, 1
                // and 2 pass, which gives three retries; the fourth error goes on to the next
                // branch.
                if (controller.retryCount.getAndIncrement() < controller.maxPlayRetries && isOnline) {
                    // The counter is reset only by READY, so offline errors use up the budget. For
                    // example, with maxPlayRetries = 3, two offline errors leave it at 2; the next
                    // online error reads 2 and retries, and the one after reads 3 and falls
                    // through.
                    controller.scheduleRetry(error, false)
                } else if (controller.getPlayerWrapper().streamUrls.isNotEmpty() && isOnline) {
                    // The next of the stream's alternative URLs is played.
                    controller.playerScope.launch { PlaybackErrorRetryCoroutine(error, controller, true) }
                } else {
                    // The error path is reached when offline, or when retries are spent and there
                    // are no alternative URLs. localizedMessage comes from Throwable and can be
                    // null, so showPlaybackError must accept null.
                    controller.playerScope.launch { PlayerSuspendLambda(10, controller).invoke(this) }
                    controller.showPlaybackError(error.localizedMessage)
                }
            }
            else -> Unit
        }
    }

    /**
     * Player.Listener also calls this with null when an error clears. It does nothing for every
     * kind, so clearing an error never resets retryCount; only READY does.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * This is the older combined callback. State handling for kind 1 happens only in
     * onPlaybackStateChanged and onIsPlayingChanged, so nothing is needed here.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * The reason-only overload and the PositionInfo overload at the end of the class are both
     * empty for every kind, so seeks and auto-transitions cause no broadcast by themselves.
     */
    override fun onPositionDiscontinuity(reason: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onRenderedFirstFrame() = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * Repeat and shuffle mode changes are ignored for every kind; any queue behaviour they affect
     * is left to the player.
     */
    override fun onRepeatModeChanged(repeatMode: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * Timeline and media item changes are ignored here. A new item that starts loading still
     * reaches kind 1 through the playback state changes it causes.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onTracksChanged(tracks: Tracks) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    override fun onVolumeChanged(volume: Float) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * This CueGroup overload, like the List<Cue> one above, is empty for every kind, so subtitles
     * are never handled by this class.
     */
    override fun onCues(cueGroup: CueGroup) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }

    /**
     * This PositionInfo overload carries the old and new positions, but for every kind they are
     * discarded and the callback returns Unit.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> Unit
    }
}
