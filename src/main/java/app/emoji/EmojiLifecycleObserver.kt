package app.emoji

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Loads EmojiCompat after a short delay on the main looper once the owner starts,
 * then stops observing the lifecycle.
 */
class EmojiLifecycleObserver (
    initializer: EmojiCompatInitializer,
    private val lifecycle: Lifecycle
) : DefaultLifecycleObserver {

    /**
     * Async handlers on API 28+ skip sync barriers, so the delayed load is not held back by frame
     * rendering.
     */
    override fun onStart(owner: LifecycleOwner) {
        val handler = if (Build.VERSION.SDK_INT >= 28) {
            Handler.createAsync(Looper.getMainLooper())
        } else {
            Handler(Looper.getMainLooper())
        }
        handler.postDelayed(
            EmojiCompatInitializer.LoadEmojiCompatRunnable(),
            500L
        )
        // Removing the observer at once means the load is posted only on the first start.
        lifecycle.removeObserver(this)
    }
}
