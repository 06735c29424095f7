package app.billing;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

/**
 * Bridges a Picasso load to a continuation. A loaded bitmap resumes it with the bitmap; a failure
 * resumes it with null, never with an exception.
 */
public final class BitmapLoadTarget implements Target {

    public final Continuation continuation;

    public BitmapLoadTarget(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onPrepareLoad(@Nullable Drawable drawable) {
    }

    @Override
    public final void onBitmapFailed(Exception e, @Nullable Drawable drawable) {
        // The exception is dropped, so the caller cannot tell why the load failed.
        // A successful Result is the value itself.
        continuation.resumeWith(null);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        continuation.resumeWith(bitmap);
    }
}
