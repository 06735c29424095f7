/*
 * Mutable stop fields, defaulting to REASON_UNKNOWN and a zero timestamp.
 */
package app.playback.model;

public final class StopEventBuilder {
    public StopReason reason = StopReason.REASON_UNKNOWN;
    public long timestampMs = 0;
}
