// Stand-in for a player-analytics internal, under the name that app/runnables/TaskDispatcher uses:
// the ms a playback session has been idle (case 14 times it out at 5 minutes).
package playback;

public final class PlaybackTracker {
    /** The session being tracked; its state is a PlayerState. */
    public static final class Session {
        public Object state = new PlayerState();
    }

    public final Session session = new Session();
    public long idleTime;
}
