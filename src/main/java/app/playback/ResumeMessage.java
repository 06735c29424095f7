/*
 * Player message whose only data, enabled, is true in every instance.
 */
package app.playback;

public final class ResumeMessage extends PlayerMessage {
    public final boolean enabled = true;
}
