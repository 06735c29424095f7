// Stand-in for an SDK-internal type (media3 DASH's RangedUri; the DASH module is not in the build) merged into app/injection/DispatchHandler.
package app.manifest;

public class SegmentUri {
}
