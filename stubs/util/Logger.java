// Stand-in for an SDK-internal type (media3's Log) merged into app/dispatch/ActionRunnable.
package util;

import android.util.Log;

public final class Logger {
    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
