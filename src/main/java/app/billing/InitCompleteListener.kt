package app.billing

import com.zenvivex.mirelia.ui.MainActivity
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
        // after the settings task completes. Kinds 0 and 1 ignore the task result.
        when (kind) {
            0 -> {
                val settingsBuilder = FirebaseRemoteConfigSettings.Builder()
                val settings = settingsBuilder.build()
                val remoteConfig = manager.firebaseApp
                (remoteConfig.setConfigSettingsAsync(settings) as Task<Any?>)
                    .addOnCompleteListener(InitCompleteListener(manager, activity, 1))
            }
            1 -> {
                val fetchTask = manager.firebaseApp.fetchAndActivate() as Task<Any?>
                fetchTask.addOnCompleteListener(activity, InitCompleteListener(manager, activity, 2))
            }
            // Kind 2: after the fetch, the web-rewarded countries become the ads provider's ids;
            // "a, b" gives ["a", "b"], an empty value a single empty entry.
            else -> if (task.isSuccessful) {
                val countries = manager.firebaseApp.getString("web_rewarded_countries")
                manager.adsProvidersManager.ids = countries.split(",").map { cc -> cc.trim() }
            }
        }
    }
}
