// Stand-in for androidx.emoji2's MetadataListReader (internal), under the name that
// app/runnables/TaskDispatcher uses: gives the font file's data, read-only, from its start.
package app.emoji;

import java.nio.ByteBuffer;

public final class EmojiMetadataReader {
    private EmojiMetadataReader() {
    }

    public static ByteBuffer read(ByteBuffer buffer) {
        ByteBuffer view = buffer.asReadOnlyBuffer();
        view.rewind();
        return view;
    }
}
