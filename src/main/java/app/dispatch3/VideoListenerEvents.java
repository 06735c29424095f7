/*
 * Every static method here has an empty body, so calling any of them with any listener or
 * arguments has no effect and returns immediately.
 */
package app.dispatch3;

import java.util.List;

import yads.ee2;
import yads.fm1;
import yads.ig0;
import yads.jm1;
import yads.le2;
import yads.me2;
import yads.ne2;
import yads.o83;
import yads.oj3;
import yads.pn0;
import yads.q20;
import yads.ts1;

/** No-op default implementations of the listener callbacks. */
public abstract class VideoListenerEvents {
    /**
     * listener is never read, so null listeners and null events are accepted without error.
     */
    public static void notifyInt(me2 listener, int value) {}

    public static void notifyPlayerEvent(me2 listener, ee2 event) {}

    public static void notifyFormat(me2 listener, fm1 format, int count) {}

    public static void notifyBuffer(me2 listener, ig0 event) {}

    public static void notifyTrack(me2 listener, jm1 event) {}

    public static void notifyLoad(me2 listener, le2 event) {}

    /**
     * Neither ne2 state nor the count is read, so swapping old and new state changes nothing.
     */
    public static void notifySeek(me2 listener, ne2 oldState, ne2 newState, int count) {}

    public static void notifyError(me2 listener, o83 event) {}

    public static void notifyState(me2 listener, oj3 event) {}

    public static void notifySourceFirst(me2 listener, pn0 event) {}

    public static void notifyCue(me2 listener, q20 event) {}

    public static void notifyMetadata(me2 listener, ts1 event) {}

    public static void notifyBoolInt(me2 listener, boolean state, int count) {}

    /**
     * Shares notifySourceFirst's parameter types and, like it, does nothing, so the two are
     * interchangeable for callers.
     */
    public static void notifySourceSecond(me2 listener, pn0 event) {}

    public static void notifyList(me2 listener, List list) {}

    public static void notifyFlag(me2 listener, boolean value) {}

    /**
     * Matches notifyFlag's signature and behaviour; likewise notifyIndex and notifyCount both
     * accept an int and ignore it.
     */
    public static void notifyFlagAlt(me2 listener, boolean value) {}

    public static void notifyFlagIndex(me2 listener, boolean first, int second) {}

    public static void notifyIndex(me2 listener, int value) {}

    public static void notifyCount(me2 listener, int value) {}

    public static void notifyFlagCount(me2 listener, boolean first, int second) {}

    public static void notifyEmpty(me2 listener) {}

    public static void notifyEnabled(me2 listener, boolean value) {}

    /**
     * Width and height are ignored, including zero or negative values.
     */
    public static void notifySize(me2 listener, int width, int height) {}

    public static void notifyRatio(me2 listener, float value) {}
}
