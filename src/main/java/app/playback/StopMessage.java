/*
 * Player message with no data; the kind-0 PlayerMessageCollector stops playback when it receives
 * one.
 */
package app.playback;

public final class StopMessage extends PlayerMessage {}
