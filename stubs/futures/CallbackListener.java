// Stand-in for an SDK-internal type (Guava's Futures callback listener) merged into app/dispatch/ActionRunnable: hands the result on.
package futures;

import callbacks.SessionCommandCallback;

public class CallbackListener implements Runnable {
    private final ObservableFuture future;
    private final SessionCommandCallback callback;

    public CallbackListener(int kind, ObservableFuture future, SessionCommandCallback callback) {
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSuccess(FutureUtils.getDone(future));
    }
}
