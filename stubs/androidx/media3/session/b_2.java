// Stand-in for an SDK-internal type (media3 session's command checks) merged into app/dispatch/ActionRunnable: n tells a known custom action.
package androidx.media3.session;

import androidx.annotation.Nullable;

public final class b_2 {
    public static boolean n(@Nullable String action) {
        return false;
    }
}
