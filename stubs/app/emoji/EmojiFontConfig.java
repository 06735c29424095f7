// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig (internal), under the name that
// app/runnables/TaskDispatcher uses: where the emoji font file is.
package app.emoji;

import android.net.Uri;

public final class EmojiFontConfig {
    public final Uri fontUri;

    public EmojiFontConfig(Uri fontUri) {
        this.fontUri = fontUri;
    }
}
