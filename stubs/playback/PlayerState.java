// Stand-in for a player-analytics internal, under the name that app/runnables/TaskDispatcher uses:
// whether the playback session has timed out idle.
package playback;

public final class PlayerState {
    public boolean idleTimeout;
}
