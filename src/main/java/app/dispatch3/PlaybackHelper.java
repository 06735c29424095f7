/*
 * createResult always returns rk0.a regardless of its arguments, and onStart and onStop have empty
 * bodies.
 */
package app.dispatch3;

import yads.mx0;
import yads.ok0;
import yads.rk0;
import yads.sk0;

public abstract class PlaybackHelper {
    public static rk0 createResult(sk0 result, ok0 session, mx0 error) {
        return rk0.a;
    }

    public static void onStart(sk0 result) {
    }

    public static void onStop(sk0 result) {
    }
}
