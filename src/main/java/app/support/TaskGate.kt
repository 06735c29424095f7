package app.support

import android.content.Context
import app.paging.SingleRunner
import app.paging.TaskCancelHandler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Field roles depend on the constructor. acquireIfNewer and runSingle need the SingleRunner
 * constructor, and notifyListeners and getGeneration need the executor one. Any other pairing
 * fails its cast.
 */
class TaskGate {

    // Depends on the constructor: the single runner, the context or the executor.
    @JvmField
    val source: Any

    // Depends on the constructor: the mutex, an androidx.media3 session object or the listener list.
    @JvmField
    var listeners: Any? = null

    // Depends on the constructor: the active job, the channel id or the lock object.
    @JvmField
    var activeJob: Any? = null

    @JvmField
    var TaskRunner: Int = 0

    @JvmField
    var runner: Boolean = false

    constructor(singleRunner: SingleRunner, runner: Boolean) {
        source = singleRunner
        this.runner = runner
        // activeJob starts null, so the first acquireIfNewer always succeeds.
        listeners = Mutex()
    }

    constructor(context: Context, mode: Int) {
        when (mode) {
            1 -> {
                source = context
                listeners = androidx.media3.session.o_2(0)
                activeJob = "default_channel_id"
                TaskRunner = androidx.media3.session.q_2.h
            }
            else -> {
                val executor: Executor = ExecutorProvider.get()
                source = executor
                listeners = CopyOnWriteArrayList<ListenerHolder>()
                // This plain object is only the lock for getGeneration and notifyListeners.
                activeJob = Any()
                TaskRunner = 0
                executor.execute(com.mbridge.msdk.config.dynamic.utils.image.e_2(18, this, context))
            }
        }
    }

    /** Returns the current id, read under the lock object. */
    fun getGeneration(): Int {
        return synchronized(activeJob!!) { TaskRunner }
    }

    /** Clears the active job if it is [job]. */
    suspend fun runSingle(job: Job) {
        val mutex = listeners as Mutex
        mutex.withLock {
            if (job === activeJob as Job?) {
                activeJob = null
            }
        }
    }

    /**
     * Makes [job] the active one with [newId], after cancelling and joining the previous job.
     * Returns false without changes while the previous job is still active and its id is higher,
     * or equal when [runner] is not set.
     */
    suspend fun acquireIfNewer(newId: Int, job: Job): Boolean {
        val mutex = listeners as Mutex
        return mutex.withLock {

            val current = activeJob as Job?

            if (current != null && current.isActive) {
                // With stored id 5, newId 5 is rejected unless runner is set, newId 4 is always
                // rejected, and newId 6 is accepted.
                if ((TaskRunner >= newId) && (TaskRunner != newId || !runner))
                    return@withLock false
            }

            if (current != null) {
                // Joining while the mutex is held makes the old job finish before the new one is
                // stored, and other callers wait until it does.
                current.cancel(TaskCancelHandler(source as SingleRunner))
                current.join()
            }

            activeJob = job
            TaskRunner = newId
            return@withLock true
        }
    }

    /**
     * Drops listeners whose references were cleared, then stores [newId] and notifies
     * the remaining listeners on their executors, unless [newId] is already stored.
     */
    @Suppress("UNCHECKED_CAST")
    fun notifyListeners(newId: Int) {

        val all = listeners as CopyOnWriteArrayList<ListenerHolder>
        for (messenger in all) {
            // Removing while iterating is allowed because CopyOnWriteArrayList iterators walk a
            // snapshot.
            if (messenger.ref.get() == null) {
                all.remove(messenger)
            }
        }

        val targets = synchronized(activeJob!!) {
            // runner marks that an id has been stored, so the first call always notifies, even
            // with id 0.
            if (runner && TaskRunner == newId) {
                return
            }
            runner = true
            TaskRunner = newId
            (listeners as CopyOnWriteArrayList<ListenerHolder>).iterator()
        }

        // The snapshot was taken under the lock, but listeners run outside it on their own
        // executors.
        while (targets.hasNext()) {
            val messenger = targets.next()
            messenger.executor.execute(
                com.mbridge.msdk.config.component.style.a_2(20, messenger)
            )
        }

    }

    companion object {
        @JvmField
        var instance: TaskGate? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TaskGate {
            if (instance == null) {
                // This always uses the executor constructor and keeps the context from the first
                // call.
                instance = TaskGate(context, 0)
            }
            return instance!!
        }
    }

}
