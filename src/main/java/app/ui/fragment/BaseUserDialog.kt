/*
 * Base for full-screen dialog fragments tied to a user. onCreate applies the full-screen dialog
 * style. From onResume to onPause the fragment listens for local "user.profile_updated" broadcasts
 * through a ReceiverDispatcher built with this fragment.
 */
package app.ui.fragment

import android.content.IntentFilter
import android.os.Bundle

import app.billing.TrackingUtils
import app.billing.BillingManager
import app.billing.PreferenceStore

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User

import dagger.hilt.android.AndroidEntryPoint

import app.player.listener.ReceiverDispatcher

import androidx.localbroadcastmanager.content.LocalBroadcastManager

@AndroidEntryPoint
abstract class BaseUserDialog : HiltBaseFragmentC() {
    lateinit var inAppHelper: BillingManager
    lateinit var trackingUtils: TrackingUtils
    abstract val screenTag: String
    @JvmField var analyticsHelper: PreferenceStore? = null
    var statsSource: String? = null
    var presenter: ActionCallbacks? = null
    var book: Book? = null
    /**
     * Registered only in onResume and unregistered in onPause, so the two calls must stay paired.
     */
    private val profileUpdateReceiver = ReceiverDispatcher(15,this)
    lateinit var user: User

    /**
     * The function and the property both return screenTag, so subclasses set the tag once.
     */
    fun dialogTag(): String = screenTag
    val dialogTag: String get() = screenTag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, and onCreate comes before that.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(profileUpdateReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                profileUpdateReceiver,
                IntentFilter("user.profile_updated")
        )
    }

}
