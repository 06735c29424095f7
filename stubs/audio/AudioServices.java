// Stand-in for a media3 internal (its AudioManager holder), under the name that
// app/runnables/TaskDispatcher uses.
package audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioServices {
    private AudioServices() {
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
