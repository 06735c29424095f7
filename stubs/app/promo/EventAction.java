// Stand-in for a media3 analytics event lambda (internal), under the name that
// app/runnables/TaskDispatcher uses: which event it stands for.
package app.promo;

public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
