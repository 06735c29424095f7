/*
 * Applies permitUnsafeIntentLaunch to a StrictMode VM policy builder and returns the builder for
 * chaining.
 */
package app.util2;

import android.os.StrictMode;

public abstract class StrictModeCompat {
    public static StrictMode.VmPolicy.Builder allowUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
