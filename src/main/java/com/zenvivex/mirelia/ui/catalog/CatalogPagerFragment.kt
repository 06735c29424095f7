/*
 * Hosts two catalog tabs in a ViewPager2, audiobooks first and ebooks second, each page being its
 * own CatalogFragment built through newInstance. The binding exists between onCreateView and
 * onDestroyView, and onViewCreated wires the pager adapter before attaching a TabLayoutMediator
 * that labels the tabs.
 */
package com.zenvivex.mirelia.ui.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentPagerBinding
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.ui.BaseSearchableFragment
import com.google.android.material.tabs.TabLayoutMediator

class CatalogPagerFragment : BaseSearchableFragment(), EventReceiver {
    private var binding: FragmentPagerBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPagerBinding.inflate(inflater, container, false).also {
            this.binding = it
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.apply {
            // Sets the action bar elevation to zero each time this fragment resumes.
            elevation = 0f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With two pages, this limit keeps the hidden page alive, so switching tabs does not
        // rebuild it.
        binding?.pager?.offscreenPageLimit = 2
        binding?.pager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment {
                // getItemCount returns 2, so this adapter only requests positions 0 and 1.
                return when (position) {
                    0 -> CatalogFragment.newInstance(ProductType.AUDIOBOOKS)
                    1 -> CatalogFragment.newInstance(ProductType.EBOOKS)
                    else -> throw RuntimeException("Unsupported product type")
                }
            }
        }

        // The mediator keeps tab selection and pager position in step; the string array needs an
        // entry for each position.
        TabLayoutMediator(binding!!.tabLayout, binding!!.pager) { tab, position ->
            tab.text = resources.getStringArray(R.array.catalog_type_tabs)[position]
        }.attach()
    }

    override fun getTitle(): String {
        return getString(R.string.menu_catalog)
    }

    override fun getTrackingScreenName(): String {
        return "Catalog"
    }

    override fun sendEvent(eventName: String, param: Int) {

    }
}
