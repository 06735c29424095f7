/*
 * A task continuation that ignores the finished task and returns one that completes when every
 * task in calls completes, successful or not.
 */
package integrity.tasks

import com.google.android.gms.tasks.Continuation as TaskCallback
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CallsTaskRunner(val calls: List<Task<*>>) : TaskCallback<Any?, Task<List<Task<*>>>> {

    override fun then(task: Task<Any?>): Task<List<Task<*>>> {
        val alls = ArrayList<Task<*>>()
        alls.addAll(calls)
        return Tasks.whenAllComplete(alls)
    }
}
