/*
 * Delivers a single player state change to a PlayerListener. The event type fixed at construction
 * picks the callback, and the argument is read from fields of the j5_2 state held by the instance.
 * invoke only reads fields, so the same instance can be applied to every registered listener in
 * turn.
 */
package androidx.media3.session;

public final class x0_2 implements helpers.ListenerEvent {
    // selects which listener callback is fired
    public final int b;
    /**
     * Fields are read when invoke runs, so a listener gets the value the state holds then, not the
     * value it held when the event was created.
     */
    public final j5_2 c;

    /**
     * Arguments arrive state first and event type second, the opposite of the field order.
     */
    public x0_2(j5_2 state, int eventType) {
        this.b = eventType;
        this.c = state;
    }

    @Override
    public final void invoke(Object obj) {
        playback.PlayerListener listener = (playback.PlayerListener) obj;
        switch (this.b) {
            // Types 0 to 20 each map to exactly one callback.
            case 0:
                listener.onPlaybackSuppressionReasonChanged(c.z);
                return;
            case 1:
                listener.onIsPlayingChanged(c.x);
                return;
            case 2:
                listener.onPlaybackParametersChanged(c.g);
                return;
            case 3:
                listener.onRepeatModeChanged(c.h);
                return;
            case 4:
                listener.onShuffleModeEnabledChanged(c.i);
                return;
            case 5:
                listener.onPlaylistMetadataChanged(c.m);
                return;
            case 6:
                listener.onVolumeChanged(c.n);
                return;
            case 7:
                listener.onAudioAttributesChanged(c.q);
                return;
            case 8:
                listener.onAudioSessionIdChanged(c.p);
                return;
            // Types 9 and 10 both fire onCues: type 9 passes the a member of r, and type 10 passes
            // r itself.
            case 9:
                listener.onCues(c.r.a);
                return;
            case 10:
                listener.onCues(c.r);
                return;
            case 11:
                listener.onDeviceInfoChanged(c.s);
                return;
            case 12: {
                j5_2 state = c;
                // Type 12 is the only case that passes two values, t and u.
                listener.onDeviceVolumeChanged(state.t, state.u);
                return;
            }
            case 13:
                listener.onVideoSizeChanged(c.l);
                return;
            case 14:
                listener.onSeekBackIncrementChanged(c.C);
                return;
            case 15:
                listener.onSeekForwardIncrementChanged(c.D);
                return;
            case 16:
                listener.onMaxSeekToPreviousPositionChanged(c.E);
                return;
            case 17:
                listener.onTrackSelectionParametersChanged(c.G);
                return;
            case 18:
                listener.onTracksChanged(c.F);
                return;
            case 19:
                listener.onMediaMetadataChanged(c.B);
                return;
            case 20:
                listener.onIsLoadingChanged(c.y);
                return;
            default:
                // Any type outside 0–20, including negative values, reports onPlaybackStateChanged
                // with A.
                listener.onPlaybackStateChanged(c.A);
                return;
        }
    }
}
