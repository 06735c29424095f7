// Stand-in for an SDK-internal type (PlayerView's private surface-sync step) merged into app/dispatch/ActionRunnable: invalidates the view.
package androidx.media3.ui;

import androidx.annotation.Nullable;

import android.view.SurfaceView;

public class b_2 {
    public static void a(b_2 step, @Nullable SurfaceView view, @Nullable Runnable invalidate) {
        if (invalidate != null) {
            invalidate.run();
        }
    }
}
