// Stand-in for androidx.emoji2's MetadataRepo (internal), under the name that
// app/runnables/TaskDispatcher uses: the emoji typeface with the metadata read from its file.
package metadata;

import android.graphics.Typeface;
import java.nio.ByteBuffer;

public final class EmojiMetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public EmojiMetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
