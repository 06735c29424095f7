// Stand-in for an SDK-internal type (a media3 legacy session's posted task) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class o3_2 implements Runnable {
    public o3_2(e4_2 handler, int kind) {
    }

    @Override
    public void run() {
    }
}
