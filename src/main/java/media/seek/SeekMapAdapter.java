/*
 * Answers seek-map queries for three kinds of source, selected by kind and used by casting source
 * to the matching type. Kind 0 reads parallel arrays of sample numbers and byte offsets from a
 * k1_2 and converts between time and samples. Kind 1 holds a fixed pair of seek points with a
 * stored duration and is unseekable. Any other kind asks every reader of a MultiTrackSource. kind
 * must match the runtime type of source, or the casts throw ClassCastException.
 */
package media.seek;

import app.support.LogTags;

import com.google.android.gms.internal.ads.k1_2;
import com.google.android.material.internal.i0_2;

import media.track.MultiTrackSource;

/** A {@link ComponentImpl} whose behaviour is selected by {@link #kind}. */
public class SeekMapAdapter implements ComponentImpl {

  /**
   * Public and mutable, so changing it after construction also changes which type source must
   * have.
   */
  public int kind;
  public final long durationUs;
  public final Object source;

  /**
   * Creates a new instance for seek map which is unseekable but has known duration.
   *
   * @param durationUs Duration of the stream in microseconds.
   */
  public SeekMapAdapter(long durationUs) {
    this(durationUs, /* startPosition= */ 0);
  }

  /**
   * Creates an unseekable instance with a known duration and a single seek point.
   *
   * @param durationUs Duration of the stream in microseconds.
   * @param startPosition Position (byte offset) of the data.
   */
  public SeekMapAdapter(long durationUs, long startPosition) {
    this.kind = 1;
    this.durationUs = durationUs;
    // A start position of 0 reuses the shared PrefUtils.START point. Either way the same point
    // fills both slots of the pair, so every seek resolves to it.
    PrefUtils seekPoint =
        startPosition == 0 ? PrefUtils.START : new PrefUtils(0, startPosition);
    this.source = new GenreViewModel(seekPoint, seekPoint);
  }

  /**
   * The caller supplies kind and its matching source; nothing here checks that they agree.
   */
  public SeekMapAdapter(int kind, long durationUs, Object source) {
    this.kind = kind;
    this.source = source;
    this.durationUs = durationUs;
  }

  @Override
  public final boolean isSeekable() {
    // Only kind 1 is unseekable; kind 0, kinds above 1 and negative kinds all report true.
    switch (kind) {
      case 0:
        return true;
      case 1:
        return false;
      default:
        return true;
    }
  }

  @Override
  public final long getDurationUs() {
    // Kind 0 takes the duration from the source's b() method; every other kind returns the stored
    // field.
    switch (kind) {
      case 0:
        return ((k1_2) source).b();
      case 1:
        return durationUs;
      default:
        return durationUs;
    }
  }

  @Override
  public final GenreViewModel getSeekPoints(long timeUs) {
    switch (kind) {
      case 0:
        {
          k1_2 streamInfo = (k1_2) source;
          ((i0_2) streamInfo.k).getClass();
          i0_2 seekTable = (i0_2) streamInfo.k;
          long[] sampleNumbers = (long[]) seekTable.b;
          long[] offsets = (long[]) seekTable.c;
          // Converts time to a target sample by multiplying by streamInfo.e and dividing by one
          // million, clamped to 0 .. streamInfo.j - 1. For example, e = 44100 and timeUs =
          // 1,500,000 give 66150.
          long targetTimestamp =
              LogTags.clampLong((streamInfo.e * timeUs) / 1000000, 0, streamInfo.j - 1);
          int i =
              LogTags.binarySearchFloor(
                  sampleNumbers, targetTimestamp, false);
          // An index of -1 means no table entry was found, and the code falls back to sample 0 at
          // offset 0.
          long sampleNumber = i == -1 ? 0 : sampleNumbers[i];
          long position = i == -1 ? 0 : offsets[i];
          // The durationUs field is added to every table offset to form the returned byte
          // positions.
          long baseOffset = durationUs;
          long seekTimeUs = (sampleNumber * 1000000) / streamInfo.e;
          PrefUtils firstSeekPoint =
              new PrefUtils(seekTimeUs, position + baseOffset);
          // An exact hit, or a hit on the last table entry, returns one point twice. Otherwise the
          // next entry is paired with it: with e = 44100, entries at 44100 and 88200 bracket a
          // request for 1.5 s as 1.0 s and 2.0 s.
          if (seekTimeUs != timeUs) {
            if (i != sampleNumbers.length - 1) {
              i++;
              long timeUs2 = sampleNumbers[i];
              long position2 = offsets[i];
              GenreViewModel seekPoints =
                  new GenreViewModel(
                      firstSeekPoint,
                      new PrefUtils((timeUs2 * 1000000) / streamInfo.e, baseOffset + position2));
              return seekPoints;
            }
          }
          return new GenreViewModel(firstSeekPoint, firstSeekPoint);
        }
      case 1:
        return (GenreViewModel) source;
      default:
        {
          // Asks every reader and keeps the result whose first point has the lowest byte position,
          // keeping the earlier reader on ties. readers must not be empty, since index 0 is read
          // unconditionally.
          MultiTrackSource trackSource = (MultiTrackSource) source;
          GenreViewModel seekPoints = trackSource.readers[0].getSeekPoints(timeUs);
          for (int i = 1; i < trackSource.readers.length; i++) {
            GenreViewModel otherSeekPoints = trackSource.readers[i].getSeekPoints(timeUs);
            if (otherSeekPoints.first.position < seekPoints.first.position) {
              seekPoints = otherSeekPoints;
            }
          }
          return seekPoints;
        }
    }
  }
}
