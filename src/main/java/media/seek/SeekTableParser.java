package media.seek;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.FlacStreamMetadata;

import java.util.Arrays;

/**
 * Parses a seek table into an {@link FlacStreamMetadata.SeekTable} holding the sample numbers and
 * byte offsets of its seek points.
 */
public final class SeekTableParser {

  private SeekTableParser() {}

  public static FlacStreamMetadata.SeekTable parseSeekTable(ParsableByteArray layoutActionRunnable) {
    layoutActionRunnable.skipBytes(1);
    int seekTableSize = layoutActionRunnable.readUnsignedInt24();

    long position = (long) layoutActionRunnable.getPosition() + seekTableSize;

    // Each seek point takes 18 bytes.
    int seekPointCount = seekTableSize / 18;
    long[] times = new long[seekPointCount];
    long[] offsets = new long[seekPointCount];
    for (int i = 0; i < seekPointCount; i++) {
      long id = layoutActionRunnable.readLong();
      if (id == -1L) {
        // A value of -1 ends the list of seek points.
        times = Arrays.copyOf(times, i);
        offsets = Arrays.copyOf(offsets, i);
        break;
      }
      times[i] = id;
      offsets[i] = layoutActionRunnable.readLong();
      layoutActionRunnable.skipBytes(2);
    }

    layoutActionRunnable.skipBytes((int) (position - layoutActionRunnable.getPosition()));

    return new FlacStreamMetadata.SeekTable(times, offsets);
  }

}
