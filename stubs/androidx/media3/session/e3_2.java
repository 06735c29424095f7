// Stand-in for an SDK-internal type (a media3 session callback) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class e3_2 {
}
