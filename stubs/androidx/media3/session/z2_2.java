// Stand-in for an SDK-internal type (a media3 controller holder) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class z2_2 {
}
