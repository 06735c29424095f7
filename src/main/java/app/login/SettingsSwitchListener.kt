/*
 * Applies a profile settings toggle as soon as its switch changes. The two preference writes run
 * on the calling thread. The push change runs on Dispatchers.IO inside the fragment's
 * lifecycleScope, so it is cancelled if the fragment is destroyed first.
 */
package app.login

import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Action 0 stores the free-time announcement flag, 1 stores and applies dark mode, and any other
 * value saves the push setting through `User.setPushNotificationsEnabled`.
 */
class SettingsSwitchListener(
    private val fragment: ProfileFragment,
    private val action: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val fragment = fragment
        when (action) {
            0 -> fragment.prefUtils.setBoolean("free_time_announcement_enabled", isChecked)
            1 -> {
                fragment.prefUtils.setBoolean("dark_mode", isChecked)
                // Unchecking returns to following the system theme rather than forcing light mode.
                val mode = if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                AppCompatDelegate.setDefaultNightMode(mode)
            }
            else -> fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.user.setPushNotificationsEnabled(isChecked)
            }
        }
    }
}
