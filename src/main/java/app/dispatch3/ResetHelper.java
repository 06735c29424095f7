/*
 * Provides a static reset hook whose body ignores the given manager.
 */
package app.dispatch3;

import yads.sp;

public abstract class ResetHelper {
    public static void reset(sp manager) {
    }
}
