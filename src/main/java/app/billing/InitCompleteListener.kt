package app.billing

import com.zenvivex.mirelia.ui.MainActivity
import app.dispatch.DispatchCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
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
                val settingsBuilder = FirebaseRemoteConfigSettings.Builder()
                val settings = settingsBuilder.build()
                val remoteConfig = manager.firebaseApp
                (remoteConfig.setConfigSettingsAsync(settings) as Task<Any?>)
                    .addOnCompleteListener(InitCompleteListener(manager, activity, 1))
            }
            else -> {
                val fetchTask = manager.firebaseApp.fetchAndActivate() as Task<Any?>
                fetchTask.addOnCompleteListener(activity, DispatchCallback(28, manager))
            }
        }
    }
}
