package app.ui.listeners

import android.location.LocationManager
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast

import com.zenvivex.mirelia.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.g_2
import com.my.target.l_2
import com.my.target.m_2
import com.my.target.nativeads.NativeAppwallAd
import com.my.target.nativeads.NativeBannerAd
import com.my.target.nativeads.views.PromoCardRecyclerView
import com.my.target.o7_2
import com.my.target.v7_2
import com.my.target.x0_2
import com.my.target.y7_2

import app.dialog.QrScanResult

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.location.impl.u_2

import app.support.LayoutActionRunnable

import media.seek.ActionDispatcher

import mybooks.MyBooksSectionFragment

import app.login.TutorialAdsFragment
import app.login.ProfileFragment

import search.SearchFragment

import events.EmitAllContinuation

/**
 * Shared implementation of several unrelated callbacks; [switchId] selects the behaviour
 * and [target] is the object the callback works on.
 */
class SwitchingListener(val switchId: Int, val target: Any?) : v7_2.b_2, l_2.b_2, EmitAllContinuation,
    ActivityResults.Callback<QrScanResult?>, g_2, x0_2.a_2, FunctionWithThrowable<LocationManager?, Any?> {

    override fun a() {
        (target as PromoCardRecyclerView).a()
    }

    override fun apply_2(input: LocationManager?): Any? {
        return u_2.a(target as u_2, input)
    }

    override fun b(tab: TabLayout.a_2, position: Int) {
        // switchId 7 reads catalog tab titles, any other id search page titles; position must
        // index the array.
        when (switchId) {
            7 -> tab.a((target as TutorialAdsFragment).resources.getStringArray(R.array.catalog_type_tabs)[position])
            else -> tab.a((target as SearchFragment).resources.getStringArray(R.array.search_page_titles)[position])
        }
    }

    override fun onActivityResult(result: QrScanResult?) {
        val profileFragment = target as ProfileFragment
        val contents = result?.contents
        // A null result or null contents shows the scan-failed toast; an unparseable URI shows the
        // unsupported toast.
        if (contents != null) {
            var uri = runCatching { Uri.parse(contents) }.getOrNull()
            if (uri != null) {
                val router = profileFragment.router
                val scheme = uri.scheme
                val context = profileFragment.requireContext()
                // Links without the app scheme are replaced by their af_dp deep link, else
                // deep_link_value; if neither is present the original URI is kept.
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
                // Only the "auth" and "route" hosts are handled; anything else, including a
                // missing host, is rejected.
                if (host == null || !(host == "auth" || host == "route")) {
                    Toast.makeText(profileFragment.context, R.string.qr_unsupported, 1).show()
                    return
                }
                // The route includes the leading "//" and host, e.g. "//route/books/" becomes
                // "route/books" after stripping.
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
                    // An all-slash route becomes empty; the substring is skipped when nothing was
                    // stripped.
                    if (start > 0 || end < length) {
                        route = route.substring(start, end)
                    }
                }
                router.handleRoute(route, "qr_scan")
                return
            }
            Toast.makeText(profileFragment.context, R.string.qr_unsupported, 1).show()
            return
        }
        Toast.makeText(profileFragment.context, R.string.failed_to_scan_qr, 1).show()
    }

    override fun a(payload: com.my.target.t_2?, details: m_2?) {
        // switchId 0 routes to the appwall ad, any other id to the banner ad.
        when (switchId) {
            0 -> (target as NativeAppwallAd).a(payload as y7_2?, details)
            else -> NativeBannerAd.a(target as NativeBannerAd, payload as o7_2?, details)
        }
    }

    override fun onClick(time: Long, action: LayoutActionRunnable?) {
        // switchId 4 uses dispatch, any other id dispatchQueued.
        when (switchId) {
            4 -> ActionDispatcher.dispatch(time, action, (target as MyBooksSectionFragment).actionTargets)
            else -> ActionDispatcher.dispatchQueued(time, action, (target as MyBooksSectionFragment).actionTargets)
        }
    }
}
