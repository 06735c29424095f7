// Stand-in for an SDK-internal type (media3's legacy controller implementation) merged into app/dispatch/ActionRunnable: d is its controller.
package androidx.media3.session;

import futures.CompletedFuture;
import futures.ObservableFuture;
import java.util.Collections;
import java.util.Iterator;

public class g0_2 {
    public final Controller d = new Controller();

    public void K() {
    }

    public static class Controller {
        public boolean isConnected() {
            return false;
        }

        public s5_2 D() {
            return s5_2.b;
        }

        public ObservableFuture E(q5_2 command) {
            return new CompletedFuture(new v5_2(-100));
        }
    }
}
