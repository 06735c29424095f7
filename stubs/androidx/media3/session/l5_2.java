// Stand-in for an SDK-internal type (media3 session's player wrapper) named by the merged androidx/media3/session/a5_2 listener: only passed along.
package androidx.media3.session;

public class l5_2 {
}
