/*
 * Runs one of several jobs picked by kind, each on its own target. 0 clears a stored app set ID
 * once it has expired, 1 refreshes a PlayerController, and 2 destroys a WebView. Any other value
 * loops over tasks obtained from target under its lock. target is cast to whatever its branch
 * expects, so a mismatched kind and target fails with ClassCastException only when run() executes.
 * The ServiceBuilder constructor fixes kind to 2 with the builder's web view.
 */
package app.tasks

import android.content.Context
import android.util.Log
import android.webkit.WebView
import app.player.PlayerController
import app.web.ServiceBuilder
import java.util.logging.Level

class TaskRunnable(private val kind: Int, private val target: Any) : Runnable {

  constructor(serviceBuilder: ServiceBuilder) : this(2, serviceBuilder.webView)

  override fun run() {
    when (kind) {
      0 -> {
        // target must be an ActionHolder whose context is a Context.
        val context = (target as ActionHolder).context as Context
        val appSetIdLastUsedTime = ActionHolder.preferences(context).getLong(
          "app_set_id_last_used_time", -1)
        // -1 marks a missing last-used time, both as the stored default and here.
        var shouldExpireAt = -1L
        if (appSetIdLastUsedTime != -1L) {
          // The stored app set ID expires 390 days after its last use.
          shouldExpireAt = appSetIdLastUsedTime + 33696000000L
        }
        // Do not clear persisted App Set ID since its last used time is missing.
        // Do not clear persisted App Set ID since this is a new API call and it is not yet expired.
        if (shouldExpireAt != -1L && System.currentTimeMillis() > shouldExpireAt
        ) {
          // commit() writes synchronously and reports failure as false; a failure is only logged,
          // and the last-used time below is still cleared.
          val isSuccessForPersistedId = ActionHolder.preferences(context).edit()
            .remove("app_set_id").commit()
          if (!isSuccessForPersistedId) {
            val packageName: String = context.packageName.toString()
            Log.e("AppSet", if (packageName.isNotEmpty()) "Failed to clear app set ID generated " +
              "for App $packageName" else "Failed to clear app set ID generated for App ")
          }
          // This file is opened by name with mode 0, private, rather than through
          // ActionHolder.preferences.
          val isSuccessForPersistedLastUsedTime = context.getSharedPreferences(
            "app_set_id_storage", 0).edit()
            .remove("app_set_id_last_used_time").commit()
          if (!isSuccessForPersistedLastUsedTime) {
            val packageName: String = context.packageName.toString()
            Log.e("AppSet", if (packageName.isNotEmpty()) "Failed to clear app set ID last used " +
              "time for App $packageName" else "Failed to clear app set ID last used time for App ")
          }
        }
      }
      1 -> {
        val player = target as PlayerController
        // Clearing the flag before update() means anything checking it during update() sees false.
        player.updatePending = false
        player.update()
      }
      2 -> (target as WebView).destroy()
      else -> {
        val queue = target as zj.d_2
        // The counter increment and the first fetch share one synchronized block; a null result
        // returns before the thread is renamed.
        var task = synchronized(queue) {
          queue.g++
          queue.b()
        } ?: return
        val currentThread = Thread.currentThread()
        val oldName = currentThread.name
        try {
          while (true) {
            // Each task's a becomes the thread name while it runs, and finally restores the old
            // name.
            currentThread.name = task.a
            val logger = queue.b
            // A null c throws here, inside the try, so it is handled by the outer catch like a
            // failed task.
            val taskQueue = task.c!!
            val loggable = logger.isLoggable(Level.FINE)
            // -1 means no start time was taken; it is read only when loggable is true, and then it
            // was set.
            var startNanos = -1L
            if (loggable) {
              startNanos = System.nanoTime()
              r8.f_2.c(logger, task, taskQueue, "starting")
            }
            // On success the returned value is passed to zj.d_2.a as the third argument. A throw
            // is logged and rethrown to the outer catch.
            val completed = try {
              task.a()
            } catch (thrown: Throwable) {
              if (loggable) {
                r8.f_2.c(logger, task, taskQueue,
                  "failed a run in " + r8.f_2.k(System.nanoTime() - startNanos))
              }
              throw thrown
            }
            if (loggable) {
              r8.f_2.c(logger, task, taskQueue,
                "finished run in " + r8.f_2.k(System.nanoTime() - startNanos))
            }
            // Reporting the finished task and fetching the next one happen under one lock, and the
            // loop ends when the fetch yields null.
            task = synchronized(queue) {
              zj.d_2.a(queue, task, completed, true)
              queue.b()
            } ?: return
          }
        } catch (thrown: Throwable) {
          synchronized(queue) {
            // After any throw, the current task is reported with -1 and false under the lock.
            zj.d_2.a(queue, task, -1L, false)
          }
          // An InterruptedException is absorbed and the thread's interrupt flag restored; every
          // other throwable leaves run().
          if (thrown !is InterruptedException) {
            throw thrown
          }
          Thread.currentThread().interrupt()
        } finally {
          currentThread.name = oldName
        }
      }
    }
  }
}
