// Stand-in for an SDK-internal type (a media3 session object) held by the merged androidx/media3/session/x2_2: only held.
package androidx.media3.session;

public class i0_2 {
}
