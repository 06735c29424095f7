// Stand-in for a media3 internal (the audio-session-id generator), under the name that
// app/runnables/TaskDispatcher uses (its case 7 generates the id on a background thread).
package player;

import android.content.Context;
import com.google.android.gms.internal.ads.gk0;

public final class AudioSessionInitializer {
    public final gk0 sessionInfo;
    public final Context context;

    public AudioSessionInitializer(gk0 sessionInfo, Context context) {
        this.sessionInfo = sessionInfo;
        this.context = context;
    }
}
