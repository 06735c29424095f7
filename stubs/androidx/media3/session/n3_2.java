// Stand-in for an SDK-internal type (media3's legacy session stub) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

import androidx.annotation.Nullable;

import android.view.KeyEvent;

public class n3_2 {
    public final e4_2 h = new e4_2();
    @Nullable
    public Object t;

    public boolean k(@Nullable d3_2 controller) {
        return controller != null;
    }

    public void b(@Nullable KeyEvent event, boolean doubleTap, boolean longPress) {
    }

    public boolean l() {
        return false;
    }
}
