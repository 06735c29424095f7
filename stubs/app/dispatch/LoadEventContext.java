// Stand-in for an SDK-internal type (media3's MediaSourceEventListener.EventDispatcher) merged into app/dispatch/ActionRunnable.
package app.dispatch;

public class LoadEventContext {
    public final int index;
    public final Object period;

    public LoadEventContext(int index, Object period) {
        this.index = index;
        this.period = period;
    }
}
