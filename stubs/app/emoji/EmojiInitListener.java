// Stand-in for androidx.emoji2's MetadataRepoLoaderCallback (internal), under the name that
// app/runnables/TaskDispatcher uses: told when the emoji font has loaded or failed.
package app.emoji;

import metadata.EmojiMetadataRepo;

public interface EmojiInitListener {
    void onLoaded(EmojiMetadataRepo metadata);

    void onFailed(Throwable throwable);
}
