// Stand-in for an SDK-internal type (a Firebase Performance-wrapped OkHttp call) merged into app/dispatch/ActionRunnable.
package http;

public class HttpCall {
    public final State state = new State();

    public static class State {
        public volatile boolean canceled;

        public boolean isCanceled() {
            return canceled;
        }
    }
}
