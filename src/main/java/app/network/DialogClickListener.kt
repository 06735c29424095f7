/*
 * Routes a dialog button press to one of several app actions through a single
 * DialogInterface.OnClickListener, picking the action from an integer type code. The data and
 * param slots hold untyped objects whose classes depend on that code, and onClick casts them back
 * in the matching branch. The second constructor prepares the subscription case. Any code other
 * than the named constants falls through to the email-login branch.
 */
package app.network

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.viewModelScope
import app.billing.CommonUtils
import app.chapters.ChaptersFragment
import app.chapters.PlayerFragment
import app.login.LoginCodeFragment
import app.login.ProfileFragment
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.ui.MainActivity
import kotlinx.coroutines.launch

class DialogClickListener : DialogInterface.OnClickListener {
    /**
     * The caller must pair type with the exact classes its branch casts data and param to; a
     * mismatch only shows up at click time as a ClassCastException.
     */
    constructor(type: Int, data: Any, param: Any) {
        this.type = type
        this.data = data
        this.param = param
    }

    /**
     * The activity goes in data and the fragment in param, the same order the DIALOG_SUBSCRIPTION
     * branch casts them back.
     */
    constructor(playerFragment: PlayerFragment, activity: MainActivity) {
        type = DIALOG_SUBSCRIPTION
        data = activity
        param = playerFragment
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            // After opening the status page, clearing notified lets a later
            // IncidentStatusChecker.check show a fresh incident dialog.
            DIALOG_INCIDENT_INFO -> {
                val activity = data as MainActivity
                val checker = param as IncidentStatusChecker
                activity.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://status.service.example"
                                )
                        )
                )
                checker.notified = false
            }
            DIALOG_SUBSCRIPTION -> {
                val player = param as PlayerFragment
                val activity = data as MainActivity
                // The dialog is dismissed before the subscription screen opens; closing that
                // screen calls back into the player.
                dialog.dismiss()
                CommonUtils.showSubscriptionScreen(
                        player.user,
                        activity,
                        "Subscription suggestion dialog (player)",
                        player.adsProvidersManager,
                        player.inAppHelper,
                        player.apiInterface
                ) { player.onSubscriptionScreenClosed(activity) }
            }
            DIALOG_DELETE_BOOKMARK -> {
                val fragment = data as ChaptersFragment
                val bookmark = param as Bookmark
                val viewModel = fragment.viewModel.value
                // The delete runs in viewModelScope on the view model's own dispatcher, not on the
                // click thread.
                viewModel
                        .viewModelScope
                        .launch(viewModel.dispatcher) { viewModel.deleteBookmark(bookmark) }
            }
            DIALOG_PLAYBACK_SPEED -> {
                val player = data as PlayerFragment
                val field = param as EditText
                // The stored speed is the fallback: text that won't parse as a float leaves it in
                // place. For example, "abc" keeps the stored value, "0" and "6" keep it and show a
                // toast, and "1.5" or exactly "5" are applied.
                var speed = player.prefUtils.getSpeed()
                try {
                    speed = field.text.toString().toFloat()
                } catch (ignore: NumberFormatException) {
                }
                if (speed == 0f) {
                    speed = player.prefUtils.getSpeed()
                    Toast.makeText(player.activity, player.getString(R.string.speed_cant_be_zero), Toast.LENGTH_SHORT).show()
                }
                if (speed > 5.0f) {
                    speed = player.prefUtils.getSpeed()
                    Toast.makeText(player.activity, player.getString(R.string.max_speed_value), Toast.LENGTH_SHORT).show()
                }
                player.setPlaybackSpeed(speed)
            }
            DIALOG_PICK_DOWNLOAD_FOLDER -> {
                val profileFragment = data as ProfileFragment
                val folders = param as ArrayList<String>
                // which is the index of the tapped item, so folders must be listed in the same
                // order as the dialog's items.
                profileFragment.prefUtils.write(stringPreferencesKey("downloads_folder"), folders[which])
                profileFragment.updateDownloadsLabel()
            }
            else -> {
                val field = data as EditText
                val fragment = param as ProfileFragment
                val email = field.text?.toString()
                if (email == null || !email.matches(
                                "[a-zA-Z0-9+._%\\-]{1,64}@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,255}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+".toRegex()
                        )
                ) {
                    Toast.makeText(fragment.context, R.string.invalid_email_format, Toast.LENGTH_SHORT).show()
                } else {
                    val loginFragment = LoginCodeFragment()
                    loginFragment.email = email
                    fragment.router.navigateTo(loginFragment)
                }
                // The dialog closes on both paths, so after an invalid address the user only sees
                // the toast.
                dialog.dismiss()
            }
        }
    }

    /**
     * What each of data and param holds depends entirely on type.
     */
    private val type: Int
    private val data: Any
    private val param: Any

    /**
     * Codes outside 0–4 reach the email branch in onClick's else.
     */
    companion object {
        const val DIALOG_INCIDENT_INFO = 0
        const val DIALOG_DELETE_BOOKMARK = 1
        const val DIALOG_SUBSCRIPTION = 2
        const val DIALOG_PLAYBACK_SPEED = 3
        const val DIALOG_PICK_DOWNLOAD_FOLDER = 4
    }
}
