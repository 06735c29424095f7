// Stand-in for an SDK-internal type (media3's MediaSessionImpl) merged into app/dispatch/ActionRunnable: I and J map ids and controller keys.
package androidx.media3.session;

import androidx.annotation.Nullable;

import futures.FutureUtils;
import futures.ObservableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class q2_2 {
    public final ConcurrentHashMap<java.lang.@org.jspecify.annotations.Nullable Object, java.lang.@org.jspecify.annotations.Nullable Object> I = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<java.lang.@org.jspecify.annotations.Nullable Object, java.lang.@org.jspecify.annotations.Nullable Object> J = new ConcurrentHashMap<>();

    public void v(@Nullable d3_2 controller) {
    }

    public void F(@Nullable d3_2 controller, @Nullable String value) {
    }

    public void z(@Nullable d3_2 controller, c0_2 result) {
    }

    @Nullable
    public static Object G(Object future) {
        return FutureUtils.getDone((ObservableFuture) future);
    }
}
