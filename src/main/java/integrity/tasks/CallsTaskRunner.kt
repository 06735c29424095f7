package integrity.tasks

import com.google.android.gms.tasks.Task

class CallsTaskRunner(val calls: List<Task<*>>) : TaskCallback {

    override fun execute(task: Task<*>?): Task<List<Task<*>>> {
        // Ignores the given task and works on a fresh copy of calls.
        val alls = ArrayList<Task<*>>()
        alls.addAll(calls)
        return GenreListSettings.whenAll(alls)
    }
}
