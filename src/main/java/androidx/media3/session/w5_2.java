/*
 * Declares accessors for a package name, uid, type, component name, MediaSession token, two
 * bundles, a flag and an object.
 */
package androidx.media3.session;

import android.content.ComponentName;
import android.media.session.MediaSession;
import android.os.Bundle;

public interface w5_2 {

    Object a();

    String b();

    int c();

    Bundle d();

    ComponentName e();

    boolean f();

    MediaSession.Token g();

    Bundle getExtras();

    String getPackageName();

    int getType();

    int getUid();

}
