package app.playback.model;

/** Why playback stopped, as a StopEvent records it. */
public enum StopReason {
    REASON_UNKNOWN
}
