// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// media3's audio renderer as the optimizer named it; K0 is its event dispatcher, c the dispatcher's handler.
package x1;

public class h0_2 {
    public final Dispatcher K0 = new Dispatcher();

    public static final class Dispatcher {
        public Object c;
        public Exception sinkError;
    }
}
