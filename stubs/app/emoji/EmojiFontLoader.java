// Stand-in for androidx.emoji2's FontRequestMetadataLoader (internal), under the name that
// app/runnables/TaskDispatcher uses (its case 6 is this loader's load step).
package app.emoji;

import android.content.Context;
import fonts.FontInfo;

public class EmojiFontLoader {
    public final Object lock = new Object();
    public final Context context;
    public final EmojiFontConfig config;
    public EmojiInitListener listener;

    public EmojiFontLoader(Context context, EmojiFontConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** Looks the configured font file up: result 0 when it exists, 1 when it does not. */
    public FontInfo fetchFonts() {
        String path = config.fontUri == null ? null : config.fontUri.getPath();
        boolean found = path != null && new java.io.File(path).isFile();
        return new FontInfo(found ? 0 : 1, config.fontUri);
    }

    /** Ends the load: the listener is dropped, so it is told at most once. */
    public void finish() {
        synchronized (lock) {
            listener = null;
        }
    }
}
