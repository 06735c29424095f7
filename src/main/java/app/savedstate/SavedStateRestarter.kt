/*
 * Attaches a saved-state registry once, while the owner is still INITIALIZED. It runs onAttach
 * first, then keeps ready in step with the owner's start and stop events.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import savedstate.SavedStateOwner
import app.playback.SwitchingFunction
import java.util.LinkedHashMap

class SavedStateRestarter(val owner: SavedStateOwner, val onAttach: SwitchingFunction) {

    val registry = AdType()
    var attached = false
    var restored = false
    var restoredState: Bundle? = null
    val components = LinkedHashMap<Any, Any>()
    /**
     * Starts true, becomes false on ON_STOP and true again on ON_START.
     */
    var ready = true

    fun attach() {
        // Attaching after initialization or attaching a second time throws.
        if (owner.lifecycle.currentState !== Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner\'s initialization stage")
        } else if (attached) {
            throw IllegalStateException("SavedStateRegistry was already attached.")
        }
        onAttach.invoke()
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (Lifecycle.Event.ON_START === event) {
                ready = true
            } else if (Lifecycle.Event.ON_STOP === event) {
                ready = false
            }
        })
        attached = true
    }

    companion object
}
