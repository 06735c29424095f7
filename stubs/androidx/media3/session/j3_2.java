// Stand-in for an SDK-internal type (a media3 legacy session's pending key event) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

import androidx.annotation.Nullable;

public class j3_2 {
    @Nullable
    public Object b;
    @Nullable
    public Object c;
}
