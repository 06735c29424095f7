package com.zenvivex.mirelia

import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.ads.AdsController
import app.ads.MobileAdsInitializer
import app.billing.Navigator
import app.billing.TrackingUtils
import com.zenvivex.mirelia.ui.MainActivity
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * The application. Hilt_MireliaApplication builds the dependency graph and injects the fields
 * below before onCreate's body runs. It tracks the resumed MainActivity for code that has no
 * activity at hand, creates the notification channels the app posts to and starts the ad SDKs.
 */
class MireliaApplication : Hilt_MireliaApplication() {

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var adsManager: AdsController

    /**
     * Set when an app-open ad is due; ActivityTracker shows it once MainActivity is resumed.
     */
    var appOpenAdPending: Boolean = false

    override fun onCreate() {
        super.onCreate()
        application = this
        registerActivityLifecycleCallbacks(ActivityTracker(this))
        createNotificationChannel()
        // The ads' own channel (AdsController posts the free-time notices to it), then the ad SDKs.
        adsManager.createNotificationChannel()
        MobileAdsInitializer(adsManager).initialize()
        isInitialized = true
    }

    /**
     * The channel of the push notifications (the reminder receiver, the downloads and the ads
     * create their own). Channels exist from Android 8 on; before it notifications need none.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }

    /**
     * The resumed MainActivity under each name the callers use; null while none is resumed.
     */
    object ActivityHolder {
        @JvmStatic
        val currentActivity: MainActivity?
            get() = currentMainActivity()

        @JvmStatic
        fun currentActivity(): MainActivity? = currentMainActivity()

        @JvmStatic
        fun getActiveActivity(): MainActivity? = currentMainActivity()

        @JvmStatic
        fun current(): MainActivity? = currentMainActivity()

        @JvmStatic
        fun getActivity(): MainActivity? = currentMainActivity()
    }

    companion object {
        private var application: MireliaApplication? = null

        /**
         * Set by ActivityTracker while MainActivity is resumed.
         */
        @JvmField
        var mainActivityRef: WeakReference<MainActivity>? = null

        /**
         * True once onCreate has run.
         */
        @JvmField
        var isInitialized: Boolean = false

        @JvmField
        var analyticsEnabled: Boolean = true

        /**
         * The default build variant keeps preference names as they are; another variant appends
         * "_" + variantSuffix to them.
         */
        @JvmField
        var isDefaultVariant: Boolean = true

        @JvmField
        var variantSuffix: String = ""

        @JvmField
        var shouldMigratePreferences: Boolean = false

        /**
         * Whether the active network can reach the internet.
         */
        @JvmStatic
        val isInternetConnected: Boolean
            get() {
                val manager = application?.getSystemService(ConnectivityManager::class.java) ?: return false
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

        @JvmStatic
        fun currentMainActivity(): MainActivity? = mainActivityRef?.get()

        @JvmStatic
        val mainActivity: MainActivity?
            @JvmName("mainActivity") get() = currentMainActivity()

        @JvmStatic
        fun getMainActivity(): MainActivity? = currentMainActivity()

        @JvmStatic
        val currentActivity: MainActivity?
            @JvmName("currentActivityOrNull") get() = currentMainActivity()

        @JvmStatic
        fun currentActivity(): MainActivity? = currentMainActivity()

        @JvmStatic
        fun getCurrentActivity(): MainActivity? = currentMainActivity()
    }
}
