package media.seek;

import app.support.LayoutActionRunnable;

import com.google.android.material.internal.i0_2;

import java.util.Arrays;

/**
 * Parses a seek table into an {@link i0_2} holding the sample numbers and byte offsets of its
 * seek points.
 */
public final class SeekTableParser {

  private SeekTableParser() {}

  public static i0_2 parseSeekTable(LayoutActionRunnable layoutActionRunnable) {
    layoutActionRunnable.skipBytes(1);
    int seekTableSize = layoutActionRunnable.readUnsignedInt24();

    long position = (long) layoutActionRunnable.position + seekTableSize;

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

    layoutActionRunnable.skipBytes((int) (position - layoutActionRunnable.position));

    return new i0_2(times, offsets);
  }

}
