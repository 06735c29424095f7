/*
 * Hosts a three-page tab screen. It inflates a tabs-and-pager layout, gives the ViewPager2 a
 * ProductPagerAdapter, and links a TabLayout that titles each tab by its position. The binding is
 * set in onCreateView and cleared in onDestroyView, and onViewCreated relies on it being set
 * because it uses !!. Swiping is turned off, so the user moves between pages through the tabs. On
 * each resume, MainActivity is asked to drop the toolbar elevation to zero.
 */
package app.noteworthy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui.callbacks.AnimatedFragment
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.callbacks.ScreenEventListener
import bindings.TabsPagerBinding

class NoteworthyFragment2 : AnimatedFragment(), ScreenEventListener {

    var binding: TabsPagerBinding? = null

    override fun getTitle(): String =
        getString(R.string.menu_noteworthy)

    override fun logScreenEvent(id: Int, eventName: String) {
        // No screen events are tracked for this screen
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TabsPagerBinding.inflate(inflater, container)
        return binding!!.root as ConstraintLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the finished view tree is not held; binding stays null until the next
        // onCreateView.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity?)?.setToolbarElevation(0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.viewPager as ViewPager2?)?.offscreenPageLimit = 2
        (binding?.viewPager as ViewPager2?)?.adapter = ProductPagerAdapter(this)
        // This must come after the adapter is assigned, because attach reads the adapter's count
        // of 3 to build the tabs. Position 2, and any higher one, takes the ebooks title.
        TabLayoutMediator(binding!!.tabLayout as TabLayout, binding!!.viewPager as ViewPager2,
            { tab, position ->
                // Titles follow ProductPagerAdapter's order: any, audiobooks, ebooks.
                tab.text = getString(
                    when (position) {
                        0 -> R.string.tab_any
                        1 -> R.string.tab_audiobooks
                        else -> R.string.tab_ebooks
                    },
                )
            }).attach()
        (binding?.viewPager as ViewPager2?)?.isUserInputEnabled = false
    }

}
