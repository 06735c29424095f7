/*
 * Keeps the main activity's action bar in step with its fragments and gives each attached fragment
 * a ScreenTrackTask. Attaching also stamps SubscriptionUtils.lastPromoTime with the activity
 * clock. The up button shows whenever the back stack is non-empty, and is re-checked when a
 * fragment view is destroyed, when the back stack changes and when a fragment resumes.
 */
package app.ui.callbacks

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.billing.SubscriptionUtils
import app.chapters.PlayerFragment
import app.reader.ReaderFragment
import com.zenvivex.mirelia.ui.MainActivity

class ActivityFragmentCallbacks(
    private val activity: MainActivity
) : FragmentManager.FragmentLifecycleCallbacks(), FragmentManager.OnBackStackChangedListener {
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        SubscriptionUtils.lastPromoTime = activity.clock.currentTimeMillis()
        val playbackCallback = ScreenTrackTask(activity, f, fm)
        // The first matching branch wins, and a fragment of neither type still gets a
        // ScreenTrackTask built but not stored on it.
        when (f) {
            is AnimatedFragment2 -> f.sessionCallback = playbackCallback
            is AnimatedFragment -> f.mediaController = playbackCallback
        }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        // Uses the manager the fragment belongs to, while onBackStackChanged always reads the
        // activity's supportFragmentManager.
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(fm.backStackEntryCount > 0)
    }

    override fun onBackStackChanged() {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(activity.supportFragmentManager.backStackEntryCount > 0)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        val ab = activity.supportActionBar ?: return
        // PlayerFragment and ReaderFragment return before the up-button update, so their resume
        // leaves title and up button as they were; any other fragment that is not a
        // ScreenEventListener keeps the current title but still updates the up button.
        when {
            f is PlayerFragment -> return
            f is ReaderFragment -> return
            f is ScreenEventListener -> ab.title = f.getTitle()
        }
        ab.setDisplayHomeAsUpEnabled(fm.backStackEntryCount > 0)
    }
}
