// Stand-in for an SDK-internal type (media3's Util.transformFutureAsync) merged into app/dispatch/ActionRunnable: the result passes through.
package util;

import futures.ObservableFuture;

public final class Utils {
    public static ObservableFuture transformAsync(ObservableFuture future, Object transform) {
        return future;
    }
}
