/*
 * Shows purchased books in a two-page swipeable pager with matching tabs, one page per BookSource.
 * The view binding lives only between onCreateView and onDestroyView. onViewCreated installs the
 * page adapter and then links the tab layout to it. Screen events are reported through the
 * injected tracking utilities.
 */
package com.zenvivex.mirelia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentPagerBinding
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import tracking.TrackedScreen

@AndroidEntryPoint
class PurchasesFragment : Hilt_PurchasesFragment(), TrackedScreen {
    /**
     * Null outside the view's lifetime, so the fragment holds no destroyed views.
     */
    private var binding: FragmentPagerBinding? = null

    @Inject
    lateinit var trackingUtils: TrackingUtils

    override val trackingScreenName: String = "Purchases"

    override fun getTitle(): String = getString(R.string.tutorial_ads_header_2)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentPagerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.elevation = 0f
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        binding?.pager?.adapter =
            object : FragmentStateAdapter(this) {
                override fun createFragment(position: Int): Fragment =
                    when (position) {
                        // Page order fixes what each tab means: position 0 is audiobooks and 1 is
                        // ebooks. Each tab title is read from catalog_type_tabs at the same index,
                        // so that array's order must match.
                        0 -> PurchasedBooksFragment(BookSource.AUDIOBOOKS)
                        1 -> PurchasedBooksFragment(BookSource.EBOOKS)
                        else -> throw RuntimeException("Unsupported my books section")
                    }

                // Must stay in step with the when branches above, since any larger count reaches
                // the throwing else branch.
                override fun getItemCount(): Int = 2
            }

        // Runs after onCreateView, so the binding is set and the !! holds.
        TabLayoutMediator(binding!!.tabLayout, binding!!.pager) {
            tab,
            position,
            ->
            tab.text = resources.getStringArray(R.array.catalog_type_tabs)[position]
        }.attach()
    }

    override fun sendEvent(
        eventName: String,
        progress: Int,
    ) {
        trackingUtils.trackScreenEvent(eventName, "purchases", progress)
    }
}
