package app.billing

import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.internal.ads.a5_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class InitCompleteListener(
    val manager: AppStartupManager,
    val activity: MainActivity,
    val kind: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        // Kind 0 applies the settings and then chains a kind-1 listener, so the fetch starts only
        // after the settings task completes. The task result is ignored in both branches.
        when (kind) {
            0 -> {
                val settingsBuilder = kd.e_2()
                aj.x_2(5).invoke(settingsBuilder)
                val settings = a5_2(settingsBuilder)
                val remoteConfig = manager.firebaseApp
                val executor = remoteConfig.b
                m9.j_2.c(com.google.firebase.messaging.h_2(1, remoteConfig, settings), executor)
                    .addOnCompleteListener(InitCompleteListener(manager, activity, 1))
            }
            else -> {
                val fetchTask = manager.firebaseApp.a()
                fetchTask.b(activity, a2.a_2(28, manager))
            }
        }
    }
}
