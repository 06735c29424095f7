// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the renderer's event posted on its dispatcher's handler; kind 8 reports an audio sink error.
package x1;

public final class m_2 implements Runnable {
    private final h0_2.Dispatcher dispatcher;
    private final Exception error;
    private final int kind;

    public m_2(h0_2.Dispatcher dispatcher, Exception error, int kind) {
        this.dispatcher = dispatcher;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            dispatcher.sinkError = error;
        }
    }
}
