// Stand-in for an SDK-internal type (media3 DASH's DashSegmentIndex; the DASH module is not in the build) merged into app/injection/DispatchHandler.
package app.segments;

import app.manifest.SegmentUri;

public interface SegmentIndex {
    SegmentUri speed(long index);

    long bufferedPosition(long playWhenReady, long positionMs);

    long segmentCount(long durationUs);

    long timeToBufferedByteOffsetUs(long unitIndex, long timeUs);

    long sessionId(long bDelta, long bEnd);

    long getUnknownTimeUs(long periodDurationUs, long nowUs);

    long getTimeUs(long positionMs);

    long getSequenceNumberUs(long referencePositionUs, long randomAccessIndex);

    long firstSegmentNumber();

    boolean isAvailable();

    boolean isExplicit();
}
