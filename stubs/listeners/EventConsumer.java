// Stand-in for a media3 analytics event lambda (internal), under the name that
// app/runnables/TaskDispatcher uses: which event it stands for.
package listeners;

public final class EventConsumer {
    public final int kind;

    public EventConsumer(int kind) {
        this.kind = kind;
    }
}
