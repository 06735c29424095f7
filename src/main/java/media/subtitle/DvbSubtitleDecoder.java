/*
 * Decodes one sample of bitmap subtitles and passes the resulting cues to the callback in a single
 * TimedCues. The input is inflated first if it begins with the zlib header byte, then walked as
 * segments, each with a one-byte type and a two-byte length. Palette, object data and composition
 * segments fill the shared ParseState, and an end-of-display-set segment turns that state into one
 * bitmap cue and clears it. The buffers, state and Inflater are reused across calls, so calls on
 * one instance must not overlap.
 */
package media.subtitle;

import android.graphics.Bitmap;

import app.support.LayoutActionRunnable;
import app.support.LogTags;
import app.support.ResultConsumer;

import com.mbridge.msdk.activity.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import media.cue.SubtitleCue;
import media.cue.SubtitleCueBuilder;

import media.text.CueParser;
import media.text.ParseOptions;
import media.text.ParsedSubtitle;
import media.text.TimedCues;

/**
 * A {@link CueParser} for bitmap subtitles made of palette, object and composition segments.
 */
public final class DvbSubtitleDecoder implements CueParser {
  /**
   * Holds the slice being parsed, replaced by the inflated bytes when decompression succeeds.
   */
  public final LayoutActionRunnable inputBuffer;
  public final LayoutActionRunnable inflatedBuffer;
  public final ParseState state;
  /**
   * Created lazily on the first decode and kept for every later call.
   */
  public Inflater inflater;

  public DvbSubtitleDecoder() {
    this.inputBuffer = new LayoutActionRunnable();
    this.inflatedBuffer = new LayoutActionRunnable();
    this.state = new ParseState();
  }

  @Override
  public ParsedSubtitle ignoredBuffer(byte[] data, int limit, int reset) {
    return a_2.a(this, data, reset);
  }

  @Override
  public void decodeSubtitle(
      byte[] data, int offset, int length, ParseOptions optionalParams, ResultConsumer callback) {
    // The limit is set to offset + length and the position to offset, so only the given slice is
    // parsed.
    inputBuffer.resetWithData(data, offset + length);
    inputBuffer.setPosition(offset);
    if (inflater == null) {
      inflater = new Inflater();
    }

    // 0x78 marks zlib-compressed data.
    if (inputBuffer.bytesLeft() > 0 && inputBuffer.peekUnsignedByte() == 0x78) {
      // Only a true result swaps in the inflated bytes; on false the input buffer is parsed as it
      // stands.
      if (LogTags.maybeInflate(inputBuffer, inflatedBuffer, inflater)) {
        inputBuffer.resetWithData(inflatedBuffer.data, inflatedBuffer.limit);
      }
    }

    // Clears anything left by an earlier call that ended without an end-of-display-set segment.
    state.videoWidth = 0;
    state.videoHeight = 0;
    state.windowX = 0;
    state.windowY = 0;
    state.bitmapWidth = 0;
    state.bitmapHeight = 0;
    state.rleBuffer.resetWithLimit(0);
    state.hasPalette = false;

    ArrayList<SubtitleCue> cues = new ArrayList<>();
    // Fewer than 3 bytes cannot hold a segment header (a type byte and a two-byte length), so
    // trailing bytes are ignored.
    while (inputBuffer.bytesLeft() >= 3) {
      int nextParsePosition = inputBuffer.limit;
      int segmentType = inputBuffer.readUnsignedByte();
      int segmentLength = inputBuffer.readUnsignedShort();
      int segmentEnd = inputBuffer.position + segmentLength;
      SubtitleCue cue = null;
      // A segment that runs past the limit is dropped by jumping to the limit, which ends the
      // loop.
      if (segmentEnd > nextParsePosition) {
        inputBuffer.setPosition(nextParsePosition);
        continue;
      }

      switch (segmentType) {
        case 0x14: // palette
          parseClutDefinition(inputBuffer, segmentLength, state);
          break;
        case 0x15: // object data
          parseObjectData(inputBuffer, segmentLength, state);
          break;
        case 0x16: // composition
          parseRegionComposition(inputBuffer, segmentLength, state);
          break;
        case 0x80: // end of display set
          cue = compileOutputFrame(state);
          break;
        default:
          break;
      }
    
      // Jumps to the declared segment end whatever the parser consumed, so rejected, partly read
      // or unknown segments are skipped whole.
      inputBuffer.setPosition(segmentEnd);
      if (cue != null) {
        cues.add(cue);
      }
    }
    // The callback runs once per call, with an empty list when no display set completed.
    callback.accept(new TimedCues(cues, -9223372036854775807L, -9223372036854775807L));
  }

  /** Holds mutable state of the display set being parsed. */
  public static final class ParseState {

    // Composition segment state.
    public int videoWidth;
    public int videoHeight;

    // Position of the bitmap, from the composition segment.
    public int windowX;
    public int windowY;

    // Palette segment state.
    public final int[] palette;
    public boolean hasPalette;

    // Object Data segment state.
    public final LayoutActionRunnable rleBuffer;
    public int bitmapWidth;
    public int bitmapHeight;

    public ParseState() {
      rleBuffer = new LayoutActionRunnable();
      // One entry for each possible 8-bit index, so any index byte read later is in range.
      palette = new int[256];
    }
  }

  private static void parseRegionComposition(
      LayoutActionRunnable buffer, int length, ParseState state) {
    // Exactly 19 bytes are read or skipped: 4 for the video size, 11 skipped and 4 for the window
    // position. A shorter segment leaves the state untouched.
    if (length < 19) {
      return;
    }
    state.videoWidth = buffer.readUnsignedShort();
    state.videoHeight = buffer.readUnsignedShort();

    buffer.skipBytes(11);

    state.windowX = buffer.readUnsignedShort();
    state.windowY = buffer.readUnsignedShort();
  }

  private static void parseClutDefinition(LayoutActionRunnable buffer, int length, ParseState state) {
    // The segment holds two header bytes plus five per entry. A 12-byte segment holds 2 entries,
    // while lengths such as 10 or 13 are ignored.
    if (length % 5 != 2) {
      return;
    }
    buffer.skipBytes(2);

    // Entries not named in this segment stay fully transparent black.
    Arrays.fill(state.palette, /* val= */ 0);
    int entryCount = length / 5;
    for (int i = 0; i < entryCount; i++) {
      int index = buffer.readUnsignedByte();
      int y = buffer.readUnsignedByte();
      int cr = buffer.readUnsignedByte();
      int cb = buffer.readUnsignedByte();
      int a = buffer.readUnsignedByte();
      // YCbCr to RGB conversion with chroma centred on 128, each channel clamped to 0..255 and
      // alpha in the top byte. For example, y = 200 with cr = cb = 128 gives grey 200, 200, 200.
      double yDouble = y;
      double crDouble = cr - 128;
      double cbDouble = cb - 128;
      state.palette[index] =
          (a << 24)
              | (LogTags.clampInt((int) (yDouble + (1.402 * crDouble)), 0, 255) << 16)
              | (LogTags.clampInt(
                      (int) (yDouble - (0.34414 * cbDouble) - (crDouble * 0.71414)), 0, 255)
                  << 8)
              | LogTags.clampInt((int) (yDouble + (1.772 * cbDouble)), 0, 255);
    }
    state.hasPalette = true;
  }

  private static void parseObjectData(LayoutActionRunnable buffer, int length, ParseState state) {
    if (length < 4) {
      return;
    }
    buffer.skipBytes(3);

    // With bit 0x80 set, the segment starts a new object whose header sets the size and a fresh
    // RLE buffer. Otherwise its bytes are appended to the buffer already started.
    boolean bottomFieldIsPresent = (buffer.readUnsignedByte() & 0x80) != 0;
    length -= 4;

    if (bottomFieldIsPresent) {
      // The header needs 7 bytes: a 3-byte data block length, then 2 bytes each for width and
      // height.
      if (length < 7) {
        return;
      }
      int topFieldDataBlockLength = buffer.readUnsignedInt24();
      if (topFieldDataBlockLength < 4) {
        return;
      }

      state.bitmapWidth = buffer.readUnsignedShort();
      state.bitmapHeight = buffer.readUnsignedShort();

      topFieldDataBlockLength -= 4; // 4 bytes for the width and height.

      // Sizes the buffer to exactly the RLE data still to come; compileOutputFrame later requires
      // it to be completely filled.
      state.rleBuffer.resetWithLimit(topFieldDataBlockLength);
      length -= 7; // 7 bytes for the header.
    }

    int position = state.rleBuffer.position;
    int limit = state.rleBuffer.limit;
    if (position < limit && length > 0) {
      // Copies only what fits. For example, a 200-byte buffer that receives an 89-byte first
      // fragment is left at position 89 for the next fragment.
      int bytesToRead = Math.min(length, limit - position);
      buffer.readBytes(state.rleBuffer.data, position, bytesToRead);
      state.rleBuffer.setPosition(position + bytesToRead);
    }
  }

  private static SubtitleCue compileOutputFrame(ParseState state) {
    // A cue needs a composition, an object size, a palette and an RLE buffer filled to its limit.
    // Otherwise the state is cleared and no cue is produced.
    if (state.videoWidth == 0
        || state.videoHeight == 0
        || state.bitmapWidth == 0
        || state.bitmapHeight == 0
        || state.rleBuffer.limit == 0
        || state.rleBuffer.position != state.rleBuffer.limit
        || !state.hasPalette) {
      state.videoWidth = 0;
      state.videoHeight = 0;
      state.windowX = 0;
      state.windowY = 0;
      state.bitmapWidth = 0;
      state.bitmapHeight = 0;
      state.rleBuffer.resetWithLimit(0);
      state.hasPalette = false;
      return null;
    }

    state.rleBuffer.setPosition(0);
    // Pixels are filled row after row in one flat array, and runs are written straight across row
    // boundaries.
    int[] pixels = new int[state.bitmapWidth * state.bitmapHeight];
    int pixelIndex = 0;
    while (pixelIndex < pixels.length) {
      int runLength;
      int color;
      int pixelValue = state.rleBuffer.readUnsignedByte();
      if (pixelValue != 0) {
        // Single pixel in colour entry 'pixelValue'.
        runLength = 1;
        color = state.palette[pixelValue];
      } else {
        // A zero byte escapes to a switch byte. A zero switch byte ends a line without padding it,
        // so the next pixel continues at the following index.
        int switchBits = state.rleBuffer.readUnsignedByte();
        if (switchBits == 0) {
          // End of line marker.
          continue;
        }
        // Bit 0x40 selects a 14-bit run length, bit 0x80 an explicit colour entry.
        runLength =
            (switchBits & 0x40) == 0
                ? switchBits & 0x3F
                : ((switchBits & 0x3F) << 8) | state.rleBuffer.readUnsignedByte();
        // For example, switch byte 0xC3 followed by 0x05 and 0x07 gives (3 << 8) | 5 = 773 pixels
        // of entry 7, while a switch byte of 0x05 gives 5 pixels of entry 0.
        color =
            (switchBits & 0x80) == 0
                ? state.palette[0]
                : state.palette[state.rleBuffer.readUnsignedByte()];
      }
      // Clipping to the array end stops a long run from overrunning, and a run of 0 writes
      // nothing.
      int pixelLimit = Math.min(pixelIndex + runLength, pixels.length);
      Arrays.fill(pixels, pixelIndex, pixelLimit, color);
      pixelIndex = pixelLimit;
    }

    Bitmap bitmap = Bitmap.createBitmap(
        pixels, state.bitmapWidth, state.bitmapHeight, Bitmap.Config.ARGB_8888);
    SubtitleCueBuilder cueBuilder = new SubtitleCueBuilder();
    cueBuilder.bitmap = bitmap;

    cueBuilder.text = null;

    // Position and size are fractions of the video size; for example, windowX 480 in a 1920-wide
    // video gives 0.25.
    cueBuilder.position = (float) state.windowX / state.videoWidth;
    cueBuilder.positionAnchor = 0;

    cueBuilder.line = (float) state.windowY / state.videoHeight;
    cueBuilder.lineType = 0;
    cueBuilder.lineAnchor = 0;

    cueBuilder.size = (float) state.bitmapWidth / state.videoWidth;
    cueBuilder.bitmapHeight = (float) state.bitmapHeight / state.videoHeight;
    SubtitleCue cue = cueBuilder.build();
    
    // Clears the state after each cue, so the next display set must supply all of its segments
    // again.
    state.videoWidth = 0;
    state.videoHeight = 0;
    state.windowX = 0;
    state.windowY = 0;
    state.bitmapWidth = 0;
    state.bitmapHeight = 0;
    state.rleBuffer.resetWithLimit(0);
    state.hasPalette = false;

    return cue;
  }

  @Override
  public int getTrackType() {
    return 2;
  }

  @Override
  public void reset() {}

  }
