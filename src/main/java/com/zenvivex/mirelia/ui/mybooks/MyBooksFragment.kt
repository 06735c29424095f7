/*
 * Shows the My books screen as a two-tab pager, remote books then downloaded books, both built for
 * the selected product type. A segmented control changes the type and replaces the pager adapter
 * so both tabs are recreated for it. That control's container is hidden here, which leaves
 * audiobooks as the type. The binding and tab mediator live only between onCreateView and
 * onDestroyView.
 */
package com.zenvivex.mirelia.ui.mybooks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import callbacks.EventReceiver

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.MyBooksFragmentBinding
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.ObservableFragment
import com.google.android.material.tabs.TabLayoutMediator

class MyBooksFragment : ObservableFragment(), EventReceiver {
  val trackingScreenName: String = "My books"

  private var binding: MyBooksFragmentBinding? = null
  private var tabLayoutMediator: TabLayoutMediator? = null
  private var productType = ProductType.AUDIOBOOKS

  override val title: String
    get() = getString(R.string.menu_my_books)
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = MyBooksFragmentBinding.inflate(inflater, container, false)

    binding.pager.adapter = createPagerAdapter()
    tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position: Int ->
      tab.text = resources.getStringArray(R.array.my_books_tabs)[position]
    }
    tabLayoutMediator!!.attach()
    // Swiping is off; pages change only through the tabs.
    binding.pager.isUserInputEnabled = false
    var selection = binding.modeSegmentControl.checkedButtonId

    binding.modeSegmentControl.addOnButtonCheckedListener { _, checkedId, isChecked ->
      if (!isChecked) return@addOnButtonCheckedListener
      if (checkedId == R.id.segment_button_audiobooks) {
        // productType must be set before the new adapter is made, since createFragment reads it
        // when each tab page is created.
        productType = ProductType.AUDIOBOOKS
        binding.pager.adapter = createPagerAdapter()
      } else if (checkedId == R.id.segment_button_ebooks) {
        productType = ProductType.EBOOKS
        binding.pager.adapter = createPagerAdapter()
      }
    }
    ViewUtils.hide(binding.segmentedControlContainer)
    this.binding = binding
    return binding.root
  }

  /**
   * Events sent to this screen are ignored.
   */
  override fun sendEvent(eventName: String, position: Int) {}
  override fun onDestroyView() {
    super.onDestroyView()
    // The fragment outlives its view, so the mediator and binding are released here to drop
    // references to the old views.
    tabLayoutMediator?.detach()
    tabLayoutMediator = null
    binding = null
  }

  override fun onResume() {
    super.onResume()
    (activity as? AppCompatActivity)?.supportActionBar?.elevation = 0f // Removes shadow.
  }

  private fun createPagerAdapter(): FragmentStateAdapter {
    return object : FragmentStateAdapter(this) {
      override fun getItemCount(): Int {
        return 2
      }

      override fun createFragment(position: Int): Fragment {
        return when (position) {
          0 -> RemoteBooksFragment.newInstance(productType)
          1 -> DownloadedBooksFragment.newInstance(productType)
          else -> throw RuntimeException("Unsupported my books section")
        }
      }
    }
  }
}
