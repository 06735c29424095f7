// Stand-in for an internal of Google Mobile Ads (not served), named as app/runnables/TaskDispatcher
// uses it: the audio-session state of the SDK's player. f is the session id once generated; c is the
// handler that receives updates.
package com.google.android.gms.internal.ads;

public class gk0 {
    public Object f;
    public Object c;

    public gk0(Object handlerHolder) {
        this.c = handlerHolder;
    }
}
