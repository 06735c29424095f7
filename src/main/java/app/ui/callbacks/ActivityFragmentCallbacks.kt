package app.ui.callbacks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.media3.session.m1_2
import app.billing.SubscriptionUtils
import app.chapters.PlayerFragment
import app.reader.ReaderFragment
import app.ui.screens.ScreenEventListener
import com.zenvivex.mirelia.ui.MainActivity

class ActivityFragmentCallbacks(
    private val activity: MainActivity
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun a(fm: FragmentManager, f: Fragment) {
        SubscriptionUtils.lastPromoTime = activity.clock.currentTimeMillis()
        val playbackCallback = m1_2(activity, f, fm, 9)
        // Only the two animated fragment base classes receive the playback callback; any other
        // fragment type ignores it.
        when (f) {
            is AnimatedFragment2 -> f.sessionCallback = playbackCallback
            is AnimatedFragment -> f.sessionCallback = playbackCallback
        }
    }

    override fun b(fm: FragmentManager, f: Fragment) {
        activity.safeSupportActionBar?.m(fm.backStackEntryCount > 0)
    }

    override fun d(fm: FragmentManager, f: Fragment) {
        // Without an action bar there is nothing to update.
        val ab = activity.safeSupportActionBar ?: return
        when {
            // Player and reader fragments return early, so neither the title nor the back-stack
            // flag is touched for them.
            f is PlayerFragment -> return
            f is ReaderFragment -> return
            f is ScreenEventListener -> ab.r(f.title)
        }
        // The flag passed is true only while the back stack holds at least one entry.
        ab.m(fm.backStackEntryCount > 0)
    }
}
