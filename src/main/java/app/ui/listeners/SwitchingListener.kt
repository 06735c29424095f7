/*
 * Supplies tab titles for a tab mediator and handles a barcode scan result for a profile screen.
 * The scan path ignores switchId and always casts target to ProfileFragment, then sends an
 * accepted URI's route to that fragment's router or shows a toast.
 */
package app.ui.listeners

import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback

import com.zenvivex.mirelia.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.journeyapps.barcodescanner.ScanIntentResult

import app.login.TutorialAdsFragment
import app.login.ProfileFragment

import search.SearchFragment

/**
 * Shared implementation of several unrelated callbacks; [switchId] selects the behaviour
 * and [target] is the object the callback works on.
 */
class SwitchingListener(val switchId: Int, val target: Any?) : TabLayoutMediator.TabConfigurationStrategy,
    ActivityResultCallback<ScanIntentResult?> {

    /**
     * A target of the wrong type for the switchId throws ClassCastException, and position must lie
     * within the chosen array.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (switchId) {
            7 -> tab.text = (target as TutorialAdsFragment).resources.getStringArray(R.array.catalog_type_tabs)[position]
            else -> tab.text = (target as SearchFragment).resources.getStringArray(R.array.search_page_titles)[position]
        }
    }

    override fun onActivityResult(result: ScanIntentResult?) {
        val profileFragment = target as ProfileFragment
        val contents = result?.contents
        if (contents != null) {
            // A parse failure gives null, which falls through to the unsupported toast below.
            var uri = runCatching { Uri.parse(contents) }.getOrNull()
            if (uri != null) {
                val router = profileFragment.router
                val scheme = uri.scheme
                val context = profileFragment.requireContext()
                // A missing or foreign scheme is treated as a wrapper link: af_dp wins over
                // deep_link_value, and with neither the scanned URI is kept.
                if (TextUtils.isEmpty(scheme) || context.getString(R.string.app_scheme) != scheme) {
                    var deepLink = uri.getQueryParameter("af_dp")
                    if (deepLink == null) {
                        deepLink = uri.getQueryParameter("deep_link_value")
                    }
                    if (deepLink != null) {
                        uri = Uri.parse(deepLink)
                    }
                }
                val host = uri.host
                // Only the hosts auth and route go on; any other host, or none, ends with the
                // unsupported message.
                if (host == null || !(host == "auth" || host == "route")) {
                    Toast.makeText(profileFragment.context, R.string.qr_unsupported, 1).show()
                    return
                }
                var route = uri.schemeSpecificPart.trim()
                if (route.isNotEmpty()) {
                    // Strip leading and trailing slashes
                    val length = route.length
                    var start = 0
                    while (start < length && route[start] == '/') {
                        start++
                    }
                    var end = length
                    while (end > start && route[end - 1] == '/') {
                        end--
                    }
                    if (start > 0 || end < length) {
                        route = route.substring(start, end)
                    }
                }
                // An empty route is passed on as well, with a fixed source label.
                router.handleRoute(route, "qr_scan")
                return
            }
            Toast.makeText(profileFragment.context, R.string.qr_unsupported, 1).show()
            return
        }
        // Reached only when the result or its contents is null.
        Toast.makeText(profileFragment.context, R.string.failed_to_scan_qr, 1).show()
    }
}
