// Stand-in for an SDK-internal type (media3 session's legacy notification step) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

import androidx.annotation.Nullable;

public final class g5_2 {
    public static void f(@Nullable Object session, @Nullable e3_2 callback) {
    }
}
