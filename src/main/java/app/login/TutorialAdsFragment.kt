/*
 * Shows a tabbed pager. The view holds a ViewPager2 with a MyBooksPagerAdapter, and
 * TabLayoutMediator links it to a TabLayout, using a SwitchingListener to set up the tabs. On
 * every resume it sets the toolbar elevation of a MainActivity host to zero. Screen views are
 * logged as "purchases", and the binding is released with the view.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.billing.TrackingUtils
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.zenvivex.mirelia.databinding.FragmentPagerBinding
import app.ui.listeners.SwitchingListener
import app.ui.callbacks.ScreenEventListener

@AndroidEntryPoint
class TutorialAdsFragment : HiltRepoFragment(), ScreenEventListener {

    @Inject
    lateinit var trackingUtils: TrackingUtils

    private var binding: FragmentPagerBinding? = null

    override fun getTitle(): String = getString(R.string.tutorial_ads_header_2)

    override fun logScreenEvent(screenType: Int, screenName: String) {
        trackingUtils.logDepthScreenView(screenType, "screen", "purchases")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPagerBinding.inflate(inflater, container, false)
        // binding was assigned on the previous line, so it is non-null here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            val pagerAdapter = MyBooksPagerAdapter(this@TutorialAdsFragment)
            it.pager.adapter = pagerAdapter
        }

        val atLayout = binding!!.tabLayout
        val apager = binding!!.pager

        // The SwitchingListener serves as the tab configuration strategy, called for each tab
        // position. attach needs the pager to have an adapter already, which is why the adapter is
        // set above.
        TabLayoutMediator(
            atLayout, apager, SwitchingListener(7, this)
        )
        .attach()
    }
}
