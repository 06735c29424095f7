/*
 * Builds ProcessInfo records describing this app's processes. listAppProcesses asks
 * ActivityManager for running processes, keeps those whose uid equals the app's uid, and marks as
 * default the one whose name equals the application's process name. getCurrentProcessInfo picks
 * the entry whose pid matches this process, and otherwise builds one through createProcessInfo.
 */
package app.crash.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.crash.model.CrashReport.Session.Event.Application.ProcessInfo
import app.crash.model.ProcessInfoBuilder

object ProcessInfoHelper {
  fun createProcessInfo(processName: String, processId: Int, importance: Int = 0): ProcessInfo = ProcessInfoBuilder().apply {
    setProcessName(processName)
    setPid(processId)
    setImportance(importance)
    // Records built here are never marked as the default process, whatever their name.
    setDefaultProcess(false)
  }.build()

  fun listAppProcesses(context: Context): List<ProcessInfo> {
    val appUid: Int = context.applicationInfo.uid
    val packageName = context.applicationInfo.processName
    val activityManager =
      context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing ActivityManager or a null process list gives an empty list.
    return activityManager?.runningAppProcesses.orEmpty()
      .filterNotNull()
      .filter { processInfo -> processInfo.uid == appUid }
      .map { processInfo ->
        ProcessInfoBuilder().apply {
          setProcessName(processInfo.processName)
          setPid(processInfo.pid)
          setImportance(processInfo.importance)
          setDefaultProcess(processInfo.processName == packageName)
        }.build()
      }
  }

  fun getCurrentProcessInfo(context: Context): ProcessInfo {
    val currentPid = Process.myPid()
    return listAppProcesses(context)
      .firstOrNull { it.pid == currentPid }
      ?: createProcessInfo(
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
          Process.myProcessName()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          Application.getProcessName() ?: ""
        } else {
          ""
        }, currentPid
      )
  }
}
