// Stand-in for an SDK-internal type (media3's MediaMetadata as the legacy stub holds it) merged into app/dispatch/ActionRunnable.
package mediadata;

public class MediaDetails {
}
