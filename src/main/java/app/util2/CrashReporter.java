/*
 * Checks that the context and the throwable are non-null, and if either check throws, logs the
 * error under the CrashUtils tag instead of passing it on.
 */
package app.util2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public final class CrashReporter {
    public static void reportToDropBox(Context context, Throwable throwable) {
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
    }
}
