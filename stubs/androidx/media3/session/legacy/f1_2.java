// Stand-in for an SDK-internal type (media3 legacy's RemoteUserInfo) merged into app/dispatch/ActionRunnable.
package androidx.media3.session.legacy;

public class f1_2 {
}
