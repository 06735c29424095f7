/*
 * Action 0 refreshes the remote subscription status and any other action refreshes promos; either
 * way, the matching views are then redrawn on Dispatchers.Main.
 */
package app.login

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileFragment.loadProfile(action: Int) {
    when (action) {
        0 -> {
            user.updateRemoteSubscriptionStatus("profile_screen")

            withContext(Dispatchers.Main) {
                updateSubscriptionViews()
            }
        }
        else -> {
            promoManager.refreshPromos()
            withContext(Dispatchers.Main) {
                updatePromoBanner()
            }
        }
    }
}
