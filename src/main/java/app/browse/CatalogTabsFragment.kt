/*
 * Hosts the catalogue tabs: a ViewPager2 filled by CatalogPagerAdapter and a TabLayout linked to
 * it by TabLayoutMediator. Tab titles use the same positions as the pages, 0 for audiobooks and 1
 * for ebooks. This fragment is the parent under which each CatalogFragment stores its view model,
 * keyed by product type. On resume it sets the MainActivity toolbar elevation to zero.
 */
package app.browse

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

@Suppress("unused")
class CatalogTabsFragment : AnimatedFragment(), ScreenEventListener {
    private var binding: TabsPagerBinding? = null

    override fun getTitle(): String =
        getString(R.string.menu_catalog)

    /**
     * Does nothing here; each CatalogFragment logs its own events.
     */
    override fun logScreenEvent(id: Int, eventName: String) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = TabsPagerBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root as ConstraintLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(0.0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.viewPager as ViewPager2?)?.offscreenPageLimit = 2
        (binding?.viewPager as ViewPager2?)?.adapter = CatalogPagerAdapter(this)

        // binding was assigned in onCreateView just before this call, so !! does not throw here.
        val tabLayout = binding!!.tabLayout as TabLayout
        val viewPager = binding!!.viewPager as ViewPager2
        // The title positions must stay in the same order as the pages in CatalogPagerAdapter, or
        // tabs get the wrong labels.
        val mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(
                when (position) {
                    0 -> R.string.tab_audiobooks
                    1 -> R.string.tab_ebooks
                    else -> throw RuntimeException("Unsupported pager position")
                },
            )
        }
        // Must come after the adapter is set, since TabLayoutMediator.attach throws if the pager
        // has no adapter.
        mediator.attach()
    }
}
