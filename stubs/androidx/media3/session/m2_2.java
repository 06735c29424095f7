// Stand-in for an SDK-internal type (media3's MediaSessionStub) merged into app/dispatch/ActionRunnable: l checks commands, n is the session.
package androidx.media3.session;

import androidx.annotation.Nullable;

public class m2_2 {
    public final Commands l = new Commands();
    public q2_2 n = new q2_2();

    public static class Commands {
        public boolean z(@Nullable d3_2 controller, int command) {
            return controller != null;
        }
    }
}
