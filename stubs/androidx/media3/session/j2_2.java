// Stand-in for an SDK-internal type (hands a future's result to a result receiver) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

import androidx.media3.session.legacy.e0_2;
import futures.FutureUtils;
import futures.ObservableFuture;

public class j2_2 implements Runnable {
    private final ObservableFuture future;
    private final e0_2 receiver;

    public j2_2(ObservableFuture future, e0_2 receiver, int kind) {
        this.future = future;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.f(FutureUtils.getDone(future));
    }
}
