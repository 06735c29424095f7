/*
 * Static check of whether a PendingIntent starts an activity; not instantiable.
 */
package androidx.media3.session;

import android.app.PendingIntent;

public final class a3_2 {
    private a3_2() {
    }

    public static boolean a(PendingIntent intent) {
        return intent.isActivity();
    }
}
