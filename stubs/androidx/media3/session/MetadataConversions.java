// Stand-in for media3 session's package-private LegacyConversions (its a = metadata to the legacy form) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

import androidx.annotation.Nullable;

import android.graphics.Bitmap;

public final class MetadataConversions {
    @Nullable
    public static Object a(@Nullable Object metadata, @Nullable Bitmap bitmap) {
        return metadata;
    }
}
