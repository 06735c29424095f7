/*
 * Packs many unrelated behaviours into one class. The constructor or factory that builds an
 * instance stores its kind in b, and c, d and e then hold that kind's data. Kind 10 wraps a parsed
 * XML complex color (a gradient Shader or a ColorStateList), and kind 12 splits strings through a
 * SplitStrategy. Kind 6 reads typed values from SharedPreferences, and kinds 1 and 2 run timestamp
 * searches over a media input to find a seek position. Kind 4 serves XOR-masked bytes using blocks
 * filled by a HandlerHolder, and kind 0 forwards a future's list result to a session's handler. A
 * method works only on an instance of its matching kind; on any other kind it casts d or e to a
 * type they do not hold.
 */
package androidx.media3.session;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.R$styleable;

import com.google.android.gms.internal.ads.ac_2;
import com.google.android.gms.internal.ads.f41;
import com.google.android.gms.internal.ads.ik_2;
import com.google.android.gms.internal.ads.jh0;
import com.google.android.gms.internal.ads.kc_2;
import com.google.android.gms.internal.ads.lo;
import com.google.android.gms.internal.ads.oh;
import com.google.android.gms.internal.ads.pq;
import com.google.android.gms.internal.ads.q21;
import com.google.android.gms.internal.ads.vq0;
import com.google.android.gms.internal.ads.vz0;
import com.google.android.gms.internal.ads.w9_2;
import com.google.android.gms.internal.ads.zg;
import com.google.android.gms.internal.ads.zv2;

import java.util.Objects;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class w3_2 implements futures.ResultCallback, com.google.android.gms.internal.ads.t0_2, ac_2, vq0 {

    // Kind of this instance; selects the behaviour of the shared methods.
    public final int b;
    /**
     * Per-kind integer: the marker for kind 1, the value passed to the packet timestamp reader for
     * kind 2, the value type for kind 6, the cached block index for kind 4 (starting at -1), the
     * default color for a kind-10 selector and the sequence number for kind 0.
     */
    public int c;
    /**
     * Per-kind primary object, such as the Shader, the preference key, the seek metadata, the q21
     * converter, the block buffer or the controller.
     */
    public Object d;
    /**
     * Per-kind secondary object, such as the ColorStateList, the default value, the split
     * strategy, the sample holder, the scratch packet buffer or the block source.
     */
    public Object e;

    // ================================================================
    // FACTORIES
    // ================================================================

    public w3_2() {
        // Kind 8 leaves c at 0 and d and e null.
        this.b = 8;
    }

    /**
     * Builds a kind-10 instance from an XML color resource. A <gradient> root becomes a Shader in
     * d. A <selector> root becomes a ColorStateList in e, with its default color in c. Any other
     * root tag throws XmlPullParserException.
     */
    public static w3_2 d(Resources res, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        XmlPullParser parser = res.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skips prolog events until the first element or the document end, so a resource with no
        // element reaches the throw below.
        while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = parser.getName();
        switch (name) {
            case "gradient":
                name = parser.getName();
                if (name.equals("gradient")) {
                    // attrs is a view over the parser's current element, so reading it here yields
                    // the <gradient> tag's attributes.
                    TypedArray a = styling.StyledAttributes.obtain(res, theme, attrs, R$styleable.GradientColor);
                    float startX = 0;
                    int attr = R$styleable.GradientColor_android_startX;
                    // Each attribute is read only when it is present in the Android namespace, so
                    // an absent one stays at 0.
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null) {
                        startX = a.getFloat(attr, 0.0f);
                    }
                    float startY = 0;
                    attr = R$styleable.GradientColor_android_startY;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null) {
                        startY = a.getFloat(attr, 0.0f);
                    }
                    float endX = 0;
                    attr = R$styleable.GradientColor_android_endX;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null) {
                        endX = a.getFloat(attr, 0.0f);
                    }
                    float endY = 0;
                    attr = R$styleable.GradientColor_android_endY;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null) {
                        endY = a.getFloat(attr, 0.0f);
                    }
                    float centerX = 0;
                    attr = R$styleable.GradientColor_android_centerX;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null) {
                        centerX = a.getFloat(attr, 0.0f);
                    }
                    float centerY = 0;
                    attr = R$styleable.GradientColor_android_centerY;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null) {
                        centerY = a.getFloat(attr, 0.0f);
                    }
                    int type1 = 0;
                    attr = R$styleable.GradientColor_android_type;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null) {
                        type1 = a.getInt(attr, 0);
                    }
                    int startColor = 0;
                    attr = R$styleable.GradientColor_android_startColor;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null) {
                        startColor = a.getColor(attr, 0);
                    }
                    // Kept separately because it decides between a two-stop and a three-stop
                    // gradient when there are no <item> children.
                    boolean hasCenterColor = (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null);
                    int centerColor = 0;
                    attr = R$styleable.GradientColor_android_centerColor;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
                        centerColor = a.getColor(attr, 0);
                    }
                    int endColor = 0;
                    attr = R$styleable.GradientColor_android_endColor;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null) {
                        endColor = a.getColor(attr, 0);
                    }
                    int tileModeInt = 0;
                    attr = R$styleable.GradientColor_android_tileMode;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null) {
                        tileModeInt = a.getInt(attr, 0);
                    }
                    float radius = 0;
                    attr = R$styleable.GradientColor_android_gradientRadius;
                    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null) {
                        radius = a.getFloat(attr, 0.0f);
                    }
                    a.recycle();
                    // Items count only as direct children, whose depth is one more than the
                    // <gradient> tag's.
                    int innerDepth = parser.getDepth() + 1;
                    ArrayList<Integer> colorList = new ArrayList<>(20);
                    ArrayList<Float> offsetList = new ArrayList<>(20);
                    while ((type=parser.next()) != XmlPullParser.END_DOCUMENT) {
                        int depth = parser.getDepth();
                        // Leaves the loop at the </gradient> end tag, whose depth is below
                        // innerDepth; deeper elements, non-start events and non-item tags are
                        // skipped.
                        if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                            break;
                        }
                        if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
                            continue;
                        }
                        // Because attrs follows the parser, this reads the current <item>'s
                        // attributes; an item missing either color or offset aborts the whole
                        // parse.
                        a = styling.StyledAttributes.obtain(res, theme, attrs, R$styleable.GradientColorItem);
                        boolean hasColor = a.hasValue(R$styleable.GradientColorItem_android_color);
                        boolean hasOffset = a.hasValue(R$styleable.GradientColorItem_android_offset);
                        if (!hasColor || !hasOffset) {
                            throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                        }
                        int color = a.getColor(R$styleable.GradientColorItem_android_color, 0);
                        float offset = a.getFloat(R$styleable.GradientColorItem_android_offset, 0.0f);
                        a.recycle();
                        colorList.add(Integer.valueOf(color));
                        offsetList.add(Float.valueOf(offset));
                    }
                    com.google.android.material.internal.i0_2 colorInfo = null;
                    // Explicit <item> stops take precedence over startColor, centerColor and
                    // endColor, and they keep their document order and their own offsets.
                    if (colorList.size() > 0) {
                        colorInfo = new com.google.android.material.internal.i0_2();
                        int colorCount = colorList.size();
                        colorInfo.b = (new int[colorCount]);
                        colorInfo.c = (new float[colorCount]);
                        for (int i=0; i<colorCount; i++) {
                            ((int[])colorInfo.b)[i] = colorList.get(i);
                            ((float[])colorInfo.c)[i] = offsetList.get(i);
                        }
                    }
                    if (colorInfo == null) {
                        // Example: with no items, a start red, center green and end blue give
                        // colors {red, green, blue} at offsets {0, 0.5, 1}. Without centerColor,
                        // only start and end are used, at {0, 1}.
                        if (hasCenterColor) {
                            colorInfo = new com.google.android.material.internal.i0_2();
                            colorInfo.b = (new int[]{startColor, centerColor, endColor});
                            colorInfo.c = (new float[]{0.0f, 0.5f, 1.0f});
                        } else {
                            colorInfo = new com.google.android.material.internal.i0_2();
                            colorInfo.b = (new int[]{startColor, endColor});
                            colorInfo.c = (new float[]{0.0f, 1.0f});
                        }
                    }
                    Shader shader;
                    // type 1 builds a radial gradient, type 2 a sweep gradient, and any other
                    // value, including an absent type read as 0, a linear gradient.
                    switch (type1) {
                        case 1:
                            // A radial gradient needs a positive radius, so an absent
                            // gradientRadius, read as 0, fails here.
                            if (radius <= 0.0f) {
                                throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                            }
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                            // tileMode 1 repeats, 2 mirrors, and every other value keeps CLAMP.
                            switch (tileModeInt) {
                                case 1:
                                    tileMode = Shader.TileMode.REPEAT;
                                    break;
                                case 2:
                                    tileMode = Shader.TileMode.MIRROR;
                                    break;
                            }
                            shader = new RadialGradient(centerX, centerY, radius, (int[])colorInfo.b, (float[])colorInfo.c, tileMode);
                            break;
                        case 2:
                            // A sweep gradient takes no tile mode, so tileModeInt is ignored here.
                            shader = new SweepGradient(centerX, centerY, (int[])colorInfo.b, (float[])colorInfo.c);
                            break;
                        default:
                            // Same tile-mode mapping as the radial case.
                            tileMode = Shader.TileMode.CLAMP;
                            switch (tileModeInt) {
                                case 1:
                                    tileMode = Shader.TileMode.REPEAT;
                                    break;
                                case 2:
                                    tileMode = Shader.TileMode.MIRROR;
                                    break;
                            }
                            shader = new LinearGradient(startX, startY, endX, endY, (int[])colorInfo.b, (float[])colorInfo.c, tileMode);
                            break;
                    }
                    // Kind 10 with the shader in d, no ColorStateList and c left at 0.
                    return new w3_2(shader, null, 0, 10);
                }
                throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + name);
            case "selector":
                ColorStateList cc = styling.ColorStateListParser.parse(res, parser, attrs, theme);
                // Keeps the ColorStateList in e and its default color in c, with d null so that
                // e() can report statefulness.
                return new w3_2(null, cc, cc.getDefaultColor(), 10);
            default:
                throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
        }
    }

    /**
     * Creates a kind-12 splitter whose strategy is built around a matcher for the given character.
     */
    public static w3_2 f(char separator) {
        base.SingleCharMatcher matcher = new base.SingleCharMatcher(separator);
        return new w3_2(new app.injection.DispatchHandler(25, matcher));
    }

    public static w3_2 g(String separator) {
        // Empty separators are rejected. A one-character separator is routed to f, and a longer
        // one goes to StringSplitStrategy.
        base.Checks.requireArgument("The separator may not be the empty string.", separator.length() != 0);
        if (separator.length() == 1) {
            return f(separator.charAt(0));
        }
        return new w3_2(new util.StringSplitStrategy(separator, false));
    }

    public static w3_2 j(String key, boolean defaultValue) {
        // Kind-6 boolean preference: the key goes in d, the boxed default in e and value type 1 in
        // c.
        return new w3_2(key, defaultValue, 1, 6);
    }

    public static w3_2 l(long defaultValue, String key) {
        // Kind-6 long preference with value type 2; the default comes first in this parameter list
        // but still ends up in e.
        return new w3_2(key, defaultValue, 2, 6);
    }

    private final void m() {
    }

    /**
     * Searches for targetTimeUs and returns an s0_2. Its first argument is 0 when the target falls
     * inside the examined data, -1 when it lies before it and -2 when it lies after it.
     */
    @Override
    public com.google.android.gms.internal.ads.s0_2 a(com.google.android.gms.internal.ads.e1_2 input, long targetTimeUs) throws IOException {
        switch(b) {
            case 1: {
                // Kind 1 reads a timestamp at the current peek position through n(). It then
                // advances the peek by at least 6 bytes, or by metadata.c if that is larger, and
                // reads the next timestamp.
                long startPosition = input.zzn();
                long firstTimestamp = n(input);
                long firstPeekPosition = input.zzm();
                input.n(Math.max(6, ((com.google.android.gms.internal.ads.k1_2)d).c));
                long secondTimestamp = n(input);
                long secondPeekPosition = input.zzm();
                // Example: timestamps 1,000 and 2,000 with a target of 1,500 give result 0 at the
                // first match's peek position. A target of 2,500 gives -2 with 2,000, and a target
                // of 500 gives -1 with 1,000 and the original read position.
                if (firstTimestamp <= targetTimeUs && secondTimestamp > targetTimeUs) {
                    return new com.google.android.gms.internal.ads.s0_2(0, -9223372036854775807L, firstPeekPosition);
                } else if (secondTimestamp <= targetTimeUs) {
                    return new com.google.android.gms.internal.ads.s0_2(-2, secondTimestamp, secondPeekPosition);
                } else {
                    return new com.google.android.gms.internal.ads.s0_2(-1, firstTimestamp, startPosition);
                }
            } default: {
                // Kind 2 peeks a window of at most 112800 bytes, capped by the bytes remaining
                // after position, into the reusable buffer in e. It then walks the window packet
                // by packet.
                vz0 packetBuffer = (vz0)e;
                long position = input.zzn();
                int bytesToSearch = (int) Math.min(112800, input.zzo() - position);
                packetBuffer.y(bytesToSearch);
                byte[] data = packetBuffer.a;
                input.p(data, 0, bytesToSearch);
                int endPosition = packetBuffer.c;
                // The value -9223372036854775807 is the 'no timestamp' sentinel, both here and in
                // the returned results.
                long lastPts = -9223372036854775807L;
                long lastScrValuePositionBytes = -1;
                long lastPacketEndBytes = -1;
                // Each pass needs at least one full 188-byte packet still unread.
                while (packetBuffer.B() >= 188) {
                    byte[] array = packetBuffer.a;
                    int searchStart = packetBuffer.b;
                    // skip to the next sync byte (0x47)
                    while (searchStart < endPosition && array[searchStart] != 71)  {
                        searchStart++;
                     }
                    int searchEnd = searchStart + 188;
                    if (searchEnd > endPosition) {
                        break;
                    }
                    // Reads a timestamp from the packet at searchStart, passing c. The sentinel
                    // means the packet carries none; otherwise the q21 in d converts the value.
                    long readResult = w9_2.w(packetBuffer, searchStart, this.c);
                    if (readResult != -9223372036854775807L) {
                        long timeUs = ((q21)d).d(readResult);
                        // On the first timestamp past the target: if none was seen earlier the
                        // result is -1 with this timestamp, otherwise 0 at the start of the last
                        // earlier timestamped packet.
                        if (timeUs > targetTimeUs) {
                            if (lastPts == -9223372036854775807L) {
                                return new com.google.android.gms.internal.ads.s0_2(-1, timeUs, position);
                            }
                            return new com.google.android.gms.internal.ads.s0_2(0, -9223372036854775807L, position + lastScrValuePositionBytes);
                        }
                        lastPts = timeUs;
                        lastScrValuePositionBytes = searchStart;
                        // Stops early once a timestamp at or before the target is within 100000 of
                        // it. Example: a target of 5,000,000 and a timestamp of 4,950,000 give
                        // 5,050,000, which is greater than the target, so that packet's start is
                        // returned.
                        if (100000 + lastPts > targetTimeUs) {
                            return new com.google.android.gms.internal.ads.s0_2(0, -9223372036854775807L, position + lastScrValuePositionBytes);
                        }
                    }
                    // Moves the read position past this packet and records its end, which the -2
                    // result uses.
                    packetBuffer.E(searchEnd);
                    lastPacketEndBytes = searchEnd;
                }
                // Every timestamp seen was at least 100000 below the target, so the target lies
                // after the window, and the position after the last scanned packet is returned.
                if (lastPts != -9223372036854775807L) {
                    return new com.google.android.gms.internal.ads.s0_2(-2, lastPts, position + lastPacketEndBytes);
                }
                // A window with no timestamp at all yields the shared constant s0_2.d.
                return com.google.android.gms.internal.ads.s0_2.d;
            }
        }
    }

    /**
     * Returns a fresh kind-4 reader over the same HandlerHolder, with its own block buffer and its
     * cached index at -1.
     */
    @Override
    public ac_2 zzc() {
        return new w3_2((app.player.listener.HandlerHolder) e);
    }

    @Override
    public void zza(Object callback) {
        // Kind 7 hands c and the two oh objects in d and e to the zg callback's g.
        zg resultCallback = (zg)callback;
        int trackType = zv2.Z;
        oh trackInfo = (oh)d;
        oh formatInfo = (oh)e;
        resultCallback.g(this.c, trackInfo, formatInfo);
    }

    @Override
    public void zzb() {
        // Kind 1 has nothing to reset. The default branch, used by kind 2, reloads the packet
        // buffer in e with the bytes of f41.b.
        switch(this.b) {
            case 1:
                break;
            default: {
                byte[] expected = f41.b;
                int length = expected.length;
                vz0 buffer = (vz0)e;
                buffer.z(0, expected);
                break;
            }
        }
    }

    /**
     * Returns the source byte at position XORed with the buffered block byte for that position. A
     * new block is loaded from the holder in e only when the block index changes.
     */
    @Override
    public byte c(kc_2 source, int position) {
        byte[] block = (byte[])d;
        int shiftKey = 2033018190 % 70061690;
        int sizeLow = (~1264448664 & 0xdd010d8 | 0x4349ac87) + (0x4b5df498 & 0x1c90115b | 0x334ead87) - 1823332376;
        int sizeHigh = 1761855727 % 1384724137;
        int extendLow = (~1661299468 & 0x249082a8 | 0x783ef3af) + (0x63056b0c & 0x6800000 | 0x7b796d35) - -441392543;
        int extendHigh = 1694830070 % 1383960411;
        // index of the 8-byte block that holds this position
        int blockIndex = position
                >>> ((~143154913 & 0x3b285280 | 0x1a31be66) + (0x8885ee1 & 0x61084082 | 0x4846107f) - -2089988634 ^ shiftKey);
        // c starts at -1 and an unsigned shift never gives a negative index, so the first call
        // always loads a block.
        if (blockIndex != c) {
            // refill the buffered block when the position moves to another block
            ((app.player.listener.HandlerHolder) e).fillBlock(blockIndex, block);
            // Caching the index lets consecutive positions in the same block reuse the buffer
            // without calling the holder again.
            c = blockIndex;
        }
        int extendBits = extendLow ^ extendHigh;
        int blockSize = sizeLow ^ sizeHigh;
        // XOR the input byte with the matching byte of the buffered block
        return (byte) ((source.b(position) ^ block[position % blockSize]) << extendBits >> extendBits);
    }

    /**
     * Copies bytes start through end-1 of kc, passing each one through c in ascending order. start
     * == end gives an empty kc_2, and bounds outside kc.a throw IndexOutOfBoundsException.
     */
    @Override
    public kc_2 b(kc_2 kc, int start, int end) {
        if (start < 0 || start > end || end > kc.a.length) {
            throw new IndexOutOfBoundsException();
        } else {
            byte[] lowerBytes = new byte[end-start];
            int i = 0;
            while (start<end) {
                lowerBytes[i] = c(kc, start);
                start++;
                i++;
            }
            return kc_2.e(lowerBytes);
        }
    }

    // ================================================================
    // PUBLIC MANAGEMENT
    // ================================================================

    public boolean e() {
        // True only for a kind-10 selector whose ColorStateList varies by state; a gradient, with
        // its Shader in d, always reports false.
        if ((Shader)d == null) {
            ColorStateList mStateList = (ColorStateList)e;
            return (mStateList != null && mStateList.isStateful());
        }
        return false;
    }

    /**
     * getClass() throws NullPointerException on a null sequence before any splitting begins.
     */
    public List h(CharSequence sequence) {
        sequence.getClass();
        // The strategy in e produces the pieces and receives this instance; the pieces are
        // collected into a list that callers cannot modify.
        Iterator strings = ((base.SplitStrategy)e).iterate(this, sequence);
        ArrayList list = new ArrayList();
        while (strings.hasNext()) {
            list.add((String) strings.next());
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Maps c = 2 to 2048 and c = 3 to 512; any other value, including 0 and 1, gives 0.
     */
    public int i() {
        switch (c) {
            case 2: {
                return 2048;
            } case 3:{
                return 512;
            } default:{
                return 0;
            }
        }
    }

    public Object o() {
        String str = (String)d;
        Object defaultValue = e;
        // With no lo in pq.a, the default from e is returned, unless pq.b holds a value, in which
        // case a ClassCastException is thrown.
        lo loVar = (lo) pq.a.get();
        if (loVar == null) {
            if (pq.b.get() != null) {
                throw new ClassCastException();
            }
            return defaultValue;
        }
        SharedPreferences sp = loVar.a;
        // c selects the value type: 1 boolean, 2 long, 3 double, otherwise string
        switch (c-1) {
            // Each typed read falls back when the stored entry has another type. A boolean saved
            // as a string is parsed, and only "true" in any case gives true. A long saved as an
            // int is widened. A double is read as a float, or parsed from a string.
            case 0: {
                try {
                    return Boolean.valueOf(sp.getBoolean(str, ((Boolean)defaultValue).booleanValue()));
                } catch (ClassCastException e) {
                    return Boolean.valueOf(sp.getString(str, String.valueOf(((Boolean)defaultValue).booleanValue())));
                }
            } case 1: {
                try {
                    return Long.valueOf(sp.getLong(str, ((Long)defaultValue).longValue()));
                } catch (ClassCastException e) {
                    // Example: an int 5 stored under a long key makes getLong throw, and getInt
                    // then returns 5, giving 5L; the default is narrowed to int for this read.
                    return Long.valueOf(sp.getInt(str, (int) ((Long)defaultValue).longValue()));
                }
            } case 2: {
                try {
                    // Values and the default both pass through float precision before they are
                    // widened back to double.
                    return Double.valueOf(sp.getFloat(str, (float) ((Double)defaultValue).doubleValue()));
                } catch (ClassCastException e) {
                    return Double.valueOf(sp.getString(str, String.valueOf(((Double)defaultValue).doubleValue())));
                }
            } default: {
                // Any c outside 1–3 treats both the stored entry and the default as strings.
                return sp.getString(str, (String)defaultValue);
            }
        }
    }

    /**
     * Scans forward one byte at a time for a two-byte big-endian value equal to the marker in c.
     * At each match it peeks up to 15 more bytes and lets jh0.q check them and fill the sample
     * holder in e. On success it returns the holder's a. If nothing is found before 6 bytes from
     * the end, it moves the peek to the end and returns metadata.j.
     */
    public long n(com.google.android.gms.internal.ads.e1_2 input) throws IOException {
        com.google.android.gms.internal.ads.i1_2 sampleHolder = (com.google.android.gms.internal.ads.i1_2)e;
        com.google.android.gms.internal.ads.k1_2 metadata = (com.google.android.gms.internal.ads.k1_2)d;
        while (input.zzm() < input.zzo() + -6) {
            int marker = this.c;
            long peekStart = input.zzm();
            // 17 bytes hold the 2 marker bytes plus up to 15 following bytes.
            vz0 scratch = new vz0(17);
            byte[] data = scratch.a;
            int bytesRead = 0;
            input.p(data, 0, 2);
            if (scratch.r(0, ByteOrder.BIG_ENDIAN) == marker) {
                byte[] headerData = scratch.a;
                int read;
                for (; bytesRead < 15; bytesRead += read) {
                    read = input.s(headerData, 2 + bytesRead, 15 - bytesRead);
                    // The read stops early at end of input; the limit set below records how many
                    // bytes actually arrived.
                    if (read == -1) {
                        break;
                    }
                }
                bytesRead += 2;
                scratch.C(bytesRead);
                // In both branches the peek is set back to peekStart, computed relative to zzn().
                // A match therefore leaves the peek at the candidate's first byte, which a() then
                // records.
                input.zzl();
                input.n((int) (peekStart - input.zzn()));
                if (jh0.q(scratch, metadata, marker, sampleHolder)) {
                    break;
                }
            } else {
                input.zzl();
                input.n((int) (peekStart - input.zzn()));
            }
            // Advances one byte to try the next candidate start.
            input.n(1);
        }
        // A break leaves the peek at a position that satisfied the loop condition, so this test
        // tells a found match apart from reaching the end.
        if (input.zzm() < input.zzo() + -6) {
            return sampleHolder.a;
        }
        // No match: moves the peek to the input length and falls back to metadata.j.
        input.n((int)(input.zzo()-input.zzm()));
        return metadata.j;
    }

    /**
     * Kind 5 posts an m_2 task wrapping this instance to the executor of the ik_2 in e, holding
     * this instance's lock while it does so.
     */
    public synchronized void k() {
        Runnable startPos = new com.google.android.gms.internal.ads.m_2(8, this);
        ik_2 handler = (ik_2)e;
        handler.c.execute(startPos);
    }

    @Override
    public void onFailure(Throwable error) {
    }

    /**
     * Kind 0 passes the future's list result, together with the sequence number in c and the
     * controller in d, to an n2_2 task. The task runs on the session's handler l through a
     * ControllerCall.
     */
    @Override
    public void onSuccess(Object result) {
        List list = (List) result;
        n3_2 sessionImpl = ((e4_2) e).g;
        Handler handler = sessionImpl.l;
        d3_2 controller = (d3_2) d;
        int seq = c;
        n2_2 task = new n2_2(this, seq, list, controller, 3);
        helpers.Threading.runOnHandler(handler, new tasks.ControllerCall(sessionImpl, controller, task));
    }

    // ================================================================
    // CONSTRUCTOR & AUXILIARY
    // ================================================================

    public w3_2(Object first, Object second, int mode, int kind) {
        // first becomes d, second e, mode c and kind b; the kind-6 and kind-10 factories use this
        // constructor.
        this.b=kind;
        this.d = first;
        this.e = second;
        this.c=mode;
    }

    /**
     * Kind 1 keeps the metadata in d, the marker matched by n() in c and a fresh sample holder in
     * e that n() fills.
     */
    public w3_2(com.google.android.gms.internal.ads.k1_2 metadata, int marker) {
        this.b=1;
        this.d=metadata;
        this.c=marker;
        this.e = new com.google.android.gms.internal.ads.i1_2();
    }

    /**
     * Kind 11 pairs the settings in d with a new StateTracker in e and sets c to 1.
     */
    public w3_2(config.Settings settings) {
        this.b=11;
        tracking.StateTracker tracker = new tracking.StateTracker();
        this.e=tracker;
        this.d=settings;
        this.c=1;
    }

    /**
     * Kind 12 stores the strategy in e, the default matcher in d and Integer.MAX_VALUE in c.
     */
    public w3_2(base.SplitStrategy strategy) {
        this.b=12;
        base.CharMatchers.Default matcher = base.CharMatchers.Default.INSTANCE;
        this.e=strategy;
        this.d=matcher;
        this.c=Integer.MAX_VALUE;
    }

    /**
     * Kind 9 keeps the item in d, the index in c and the label in e.
     */
    public w3_2(androidx.media3.common.a_2 item, int index, String label) {
        this.b=9;
        this.d=item;
        this.c=index;
        this.e=label;
    }

    /**
     * Kind 7 stores the value zza passes to the callback in c and the two oh objects in d and e.
     */
    public w3_2(int mode, oh first, oh second) {
        this.b=7;
        this.c=mode;
        this.d=first;
        this.e=second;
    }

    /**
     * Kind 3 does not store id or name. A null items list becomes an empty list, a non-null one an
     * unmodifiable view, and data is kept as given.
     */
    public w3_2(int id, String name, int mode, ArrayList items, byte[] data) {
        this.b=3;
        this.c = mode;
        this.d = (items == null) ? Collections.EMPTY_LIST : Collections.unmodifiableList(items);
        this.e = data;
    }

    /**
     * Kind 2 keeps the value passed to the packet timestamp reader in c, the q21 converter in d
     * and an empty packet buffer in e that each a() call reuses.
     */
    public w3_2(int mode, q21 adjuster) {
        this.b=2;
        this.c = mode;
        this.d = adjuster;
        this.e = new vz0();
    }

    /**
     * Kind 4 starts with no block loaded (c = -1) and an empty block buffer in d.
     */
    public w3_2(app.player.listener.HandlerHolder holder) {
        this.b=4;
        this.c = -1;
        this.d = new byte[8];
        this.e = holder;
    }

    /**
     * Kind 5 rejects a null handler immediately; c stays 0.
     */
    public w3_2(ik_2 handler, byte[] data) {
        this.b=5;
        Objects.requireNonNull(handler);
        this.e = handler;
        this.d = data;
    }

    /**
     * Kind 0 stores the session, controller and sequence number that onSuccess uses.
     */
    public w3_2(e4_2 session, d3_2 controller, int seq) {
        this.b=0;
        this.e = session;
        this.d = controller;
        this.c = seq;
    }

}
