/*
 * swapSession detaches two distinct sessions by passing null to newSession.b and oldSession.a;
 * null sessions are skipped, and identical ones are left untouched.
 */
package app.dispatch3;

import yads.mk0;
import yads.ok0;

public abstract class PlayerSourceUtils {
    public static void swapSession(mk0 oldSession, mk0 newSession) {
        if (oldSession != newSession) {
            if (newSession != null) {
                newSession.b(null);
            }
            if (oldSession != null) {
                oldSession.a((ok0) null);
            }
        }
    }
}
