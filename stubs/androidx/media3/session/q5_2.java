// Stand-in for an SDK-internal type (media3's SessionCommand) merged into app/dispatch/ActionRunnable: a is the command code, b the custom action.
package androidx.media3.session;

import androidx.annotation.Nullable;

import android.os.Bundle;

public class q5_2 {
    public final int a;
    @Nullable
    public final String b;
    @Nullable
    public final Bundle c;

    public q5_2(@Nullable Bundle extras, @Nullable String action) {
        this.a = 0;
        this.b = action;
        this.c = extras;
    }
}
