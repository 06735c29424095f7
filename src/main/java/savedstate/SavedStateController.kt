/*
 * Restores and saves a registry's state as one nested Bundle under a fixed key, holding it on the
 * shared SavedStateRestarter. performRestore must run once, before the owner reaches STARTED.
 * performSave merges any restored state with each provider's fresh Bundle. The companion builds
 * the restarter from an owner.
 */
package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.bundles.BundleUtils
import app.playback.SwitchingFunction
import app.savedstate.SavedStateRestarter
import com.google.android.play.core.integrity.q_2
import kotlin.collections.j0_2

class SavedStateController(val restarter: SavedStateRestarter) {
    val registry = StateRegistry(restarter)

    fun performRestore(bundle: Bundle?) {
        val savedStateRegistry = this.restarter
        val owner = savedStateRegistry.owner
        // Attaching happens here on demand, so restore also works for a restarter that was not
        // attached yet.
        if (!savedStateRegistry.attached) {
            savedStateRegistry.attach()
        }
        // Restoring at STARTED or later throws, and so does a second restore. A bundle without the
        // key stores null as the restored state.
        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (!savedStateRegistry.restored) {
                savedStateRegistry.restoredState = if (bundle != null && bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
                    q_2.h(bundle, "androidx.lifecycle.BundlableSavedStateRegistry.key")
                } else null
                savedStateRegistry.restored = true
                return
            }
            throw IllegalStateException("SavedStateRegistry was already restored.")
        }
        throw IllegalStateException("performRestore cannot be called when owner is ${owner.lifecycle.currentState}")
    }

    fun performSave(bundle: Bundle) {
        val savedStateRegistry = this.restarter
        j0_2.d()

        val state = BundleUtils.bundleOf()
        val restoredState = savedStateRegistry.restoredState
        // Restored entries are copied first, so state that no provider has claimed is still
        // written on the next save.
        if (restoredState != null) {
            state.putAll(restoredState)
        }
        synchronized(savedStateRegistry.lock) {
            for (entry in savedStateRegistry.providers.entries) {
                val key = entry.key as String
                val value = entry.value as BundleProvider
                val providedState = value.saveState()
                // A provider's key replaces a restored entry with the same key, so live state
                // wins. Taking the lock keeps providers from being added or removed while the map
                // is read.
                state.putBundle(key, providedState)
            }
        }
        // If there is nothing to save, the key is left out entirely, and a later restore then
        // yields null state.
        if (!state.isEmpty) {
            bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", state)
        }
    }

    companion object {
        fun create(owner: SavedStateOwner): SavedStateController {
            // The 10 and owner given to SwitchingFunction are passed as they stand.
            val savedStateRegistry = SavedStateRestarter(owner, SwitchingFunction(10, owner))
            return SavedStateController(savedStateRegistry)
        }
    }
}
