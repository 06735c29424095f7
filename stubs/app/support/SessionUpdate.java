// Stand-in for a media3 internal (the audio-session-id update posted to the player's thread), under
// the name that app/runnables/TaskDispatcher uses: records the generated session id on its holder.
package app.support;

import com.google.android.gms.internal.ads.gk0;

public final class SessionUpdate implements Runnable {
    private final gk0 sessionInfo;
    private final Integer sessionId;
    private final int kind;

    public SessionUpdate(gk0 sessionInfo, Integer sessionId, int kind) {
        this.sessionInfo = sessionInfo;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public void run() {
        sessionInfo.f = sessionId;
    }
}
