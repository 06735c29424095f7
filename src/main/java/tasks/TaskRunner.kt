package tasks

import java.util.concurrent.atomic.AtomicReference

/**
 * Runs a sync step and keeps its current state: an [IdleTask] while nothing is under way, else the
 * sync in progress. PlaybackFlowCollector (case 8) asks it to sync when a value arrives.
 */
class TaskRunner(private val step: (force: Boolean) -> Unit) {
    class StateRef(initial: Any) {
        private val ref = AtomicReference(initial)

        fun current(): Any = ref.get()

        fun set(state: Any) = ref.set(state)
    }

    val stateRef = StateRef(IdleTask())

    fun sync(force: Boolean) {
        stateRef.set(force)
        try {
            step(force)
        } finally {
            stateRef.set(IdleTask())
        }
    }
}
