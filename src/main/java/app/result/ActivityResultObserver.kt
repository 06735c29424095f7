package app.result

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.compat.BundleCompat
import app.contract.ActivityResultContract

internal class ActivityResultObserver<I : Any?, O : Any?>(
    private val owner: AdTypeSwitchMap,
    private val key: String,
    private val callback: CollectionSelectListener<O>,
    private val registry: ActivityResultContract<I, O>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_START == event) {
            // Store the callback and contract for this key
            val current = owner.callbacks
            val pendingResults = owner.pendingResults
            current[key] = AdManagerDefaults(registry, callback)

            // If there is already a pending result for this key, dispatch it now
            if (pendingResults.containsKey(key)) {
                val result = pendingResults[key]
                pendingResults.remove(key)
                @Suppress("UNCHECKED_CAST")
                callback.onActivityResult(result as O)
            }

            // If there is a pending result in the Bundle, dispatch it
            val bundle = owner.savedState
            val pendingResult = BundleCompat.getParcelable(
                bundle,
                key,
                ActivityResult::class.java
            )
            if (pendingResult != null) {
                bundle.remove(key)
                callback.onActivityResult(registry.parseResult(pendingResult.resultCode, pendingResult.data))
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            // Remove the current callback and registered contract.
            owner.callbacks.remove(key)
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            owner.removeKey(key)
        }
    }
}
