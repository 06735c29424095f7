/*
 * Builds the My Books screen: a two-tab pager whose pages are filtered by a content type chosen in
 * a segmented toggle. The view is inflated by hand and each required child is looked up and
 * checked. A pager adapter and a tab mediator are then wired onto it. Checking a toggle button
 * stores the new type in productType and installs a fresh adapter, which reads that field as it
 * creates each page.
 */
package app.mybooks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui.callbacks.ScreenEventListener
import app.billing.ContentType
import app.billing.show
import app.ui.callbacks.AnimatedFragment2
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.MyBooksFragmentBinding
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MyBooksFragment : AnimatedFragment2(), ScreenEventListener {

    var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Read by the pager adapter each time it creates a page; it stays audiobooks until the e-books
     * button is checked.
     */
    var productType: ContentType = ContentType.AUDIOBOOKS

    override fun getTitle(): String = getString(R.string.menu_my_books)

    override fun logScreenEvent(screenType: Int, screenName: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.my_books_fragment, container, false)
        // Each lookup throws a NullPointerException naming the missing id, so a layout without one
        // of these views fails here rather than later.
        val toggle = view.findViewById<MaterialButtonToggleGroup>(R.id.mode_segment_control)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.mode_segment_control)}")
        val pager = view.findViewById<ViewPager2>(R.id.pager)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.pager)}")
        // These two lookups keep no result; they only check that both buttons exist.
        view.findViewById<MaterialButton>(R.id.segment_button_audiobooks)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.segment_button_audiobooks)}")
        view.findViewById<MaterialButton>(R.id.segment_button_ebooks)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.segment_button_ebooks)}")
        val segmentedControlContainer = view.findViewById<FrameLayout>(R.id.segmented_control_container)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.segmented_control_container)}")
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tab_layout)}")
        // The layout's root must be a ConstraintLayout, or this cast throws.
        val root = view as ConstraintLayout

        val binding = MyBooksFragmentBinding.bind(root)

        pager.adapter = MyBooksPagerAdapter(this)

        // Position 0 gets the favorites label and every other position gets the history label.
        val tabMediator = TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = getString(if (position == 0) R.string.favorites else R.string.history)
        }
        this.tabLayoutMediator = tabMediator
        tabMediator.attach()

        // Swiping is off, so pages change only through the tabs.
        pager.isUserInputEnabled = false
        toggle.checkedButtonId
        toggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                productType = if (checkedId == R.id.segment_button_ebooks) ContentType.EBOOKS else ContentType.AUDIOBOOKS
                // A new adapter is needed because each page copies productType when it is created,
                // so the old adapter's pages would keep the previous type.
                binding.pager.adapter = MyBooksPagerAdapter(this)
            }
        }
        segmentedControlContainer.show()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.tabLayoutMediator?.detach()
        this.tabLayoutMediator = null
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is MainActivity) {
            activity.setToolbarElevation(0f)
        }
    }
}
