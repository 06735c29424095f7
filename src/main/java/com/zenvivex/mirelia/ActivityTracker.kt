package com.zenvivex.mirelia

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zenvivex.mirelia.ui.MainActivity
import java.lang.ref.WeakReference

/**
 * Registered as activity lifecycle callbacks. Keeps a weak reference to MainActivity only while it
 * is resumed and shows a pending app-open ad once one is available.
 */
class ActivityTracker(
  val application: MireliaApplication
) : Application.ActivityLifecycleCallbacks {
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  // Started activities of the app; none left means the app went to the background.
  private var started = 0
  override fun onActivityStarted(activity: Activity) { started++ }
  override fun onActivityStopped(activity: Activity) {
    // Leaving the app (not a rotation) makes the app-open ad due on its return.
    if (--started == 0 && !activity.isChangingConfigurations) application.appOpenAdPending = true
  }
  override fun onActivityDestroyed(activity: Activity) {}

  override fun onActivityResumed(activity: Activity) {
    if (activity is MainActivity) {
      // A WeakReference lets the static field hold the activity without keeping it alive after it
      // is destroyed.
      MireliaApplication.mainActivityRef = WeakReference(activity)
    }

    // A pending app-open ad is shown as soon as the main activity is available.
    if (application.appOpenAdPending) {
      val main = MireliaApplication.currentMainActivity()
      if (main != null) {
        // The flag is cleared before showing the ad, so a later resume does not show the same ad
        // twice.
        application.appOpenAdPending = false
        application.adsManager.showAppOpenAd(main)
      }
    }
  }

  override fun onActivityPaused(activity: Activity) {
    if (activity is MainActivity) {
      // Cleared on pause, so the reference is set only between MainActivity's resume and pause.
      MireliaApplication.mainActivityRef?.clear()
      MireliaApplication.mainActivityRef = null
    }
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
