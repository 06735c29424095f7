// Stand-in for an SDK-internal type (media3 legacy's ResultReceiver) merged into app/dispatch/ActionRunnable: keeps the result it is sent.
package androidx.media3.session.legacy;

import androidx.annotation.Nullable;

public class e0_2 {
    @Nullable
    public Object result;

    public void f(@Nullable Object result) {
        this.result = result;
    }
}
