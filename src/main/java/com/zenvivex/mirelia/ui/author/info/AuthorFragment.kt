/*
 * Shows an author's books and audiobooks in a vertical list, built around an Author that
 * newInstance sets directly or that is read back from saved state. The view model and list adapter
 * are both created lazily from that author, so it must be set before either is first used.
 * onCreate starts three collectors on the view model's books, audiobooks and author flows, and
 * onViewCreated asks the view model to load data. onSaveInstanceState writes the scroll position
 * and the author as JSON, and restoreState reads them back at several lifecycle points.
 */
package com.zenvivex.mirelia.ui.author.info

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.AuthorFragmentAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import factories.AuthorViewModelFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AuthorFragment : Hilt_AuthorFragment(), EventReceiver {
    internal var author: Author? = null

    @Inject
    lateinit var viewModelFactory: AuthorViewModelFactory
    /**
     * The factory reads author with !!, so the first access throws if author is still null. That
     * first access is loadData in onViewCreated, after onCreate has had its chance to restore
     * author from the bundle.
     */
    private val viewModel: AuthorInfoViewModel by viewModels {
        AuthorInfoViewModel.Factory(
            viewModelFactory,
            author!!
        )
    }

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * Built once per fragment and first used in onCreateView. setAuthor receives the author held
     * at that moment, and the same adapter is reused when the view is rebuilt.
     */
    val adapter: AuthorFragmentAdapter by lazy {
        AuthorFragmentAdapter(
            router,
            booksManager
        ).also {
            it.setAuthor(author)
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentRecyclerBinding? = null
        private set

    override fun getTitle(): String? {
        return this.author?.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each flow gets its own coroutine because collect suspends. repeatOnLifecycle cancels
        // collection when the fragment leaves RESUMED and starts it again on the next resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect(booksCollector(this@AuthorFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.audiobooksFlow.collect(audiobooksCollector(this@AuthorFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.authorFlow.collect(authorCollector(this@AuthorFragment))
            }
        }

        // Restoring here puts the saved author back before anything touches viewModel or adapter.
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.binding = FragmentRecyclerBinding.inflate(inflater, container, false)

        this.binding?.let { binding ->
            binding.recycleView.layoutManager =
                LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false)

            val dividerItemDecoration = DividerItemDecoration(
                ResourcesCompat.getDrawable(this.resources, R.drawable.divider, null)
            )

            binding.recycleView.addItemDecoration(dividerItemDecoration)
            binding.recycleView.adapter = this.adapter
        }
        return this.binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view be freed while the fragment instance lives on, for
        // example on the back stack.
        this.binding = null
    }

    override fun onResume() {
        super.onResume()
        val activity = this.activity as AppCompatActivity?
        if (activity != null) {
            // The dimension is read as whole pixels and converted to the Float that elevation
            // takes, on every resume.
            activity.supportActionBar?.elevation =
                resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Scroll state is saved only while a view exists; a fragment without a view saves just the
        // author.
        this.binding?.recycleView?.layoutManager?.onSaveInstanceState()?.let {
            outState.putParcelable(layoutManagerStateKey, it)
        }
        this.author?.let {
            outState.putString(authorKey, it.toJson())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs again now that the binding exists, so the layout manager can take the saved scroll
        // state. onViewStateRestored applies the same bundle once more afterwards.
        this.restoreState(savedInstanceState)
        val activity = this.activity as MainActivity?
        if (activity != null) {
            activity.updateTitle(this)
        }
        // Called on every view creation, so the data also loads again when returning from the back
        // stack.
        viewModel.loadData()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        this.restoreState(savedInstanceState)
    }

    override fun sendEvent(eventName: String, value: Int) {
        // With no author, the event is dropped and nothing is tracked.
        val author = this.author ?: return

        this.trackingUtils.trackEvent(
            eventName,
            "author",
            "author_id",
            author.id,
            value
        )
    }

    override val trackingScreenName: String
        get() = "Author"

    // Restores the list scroll position and the author saved in the bundle, if any.
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        val savedState: Parcelable? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(
                    layoutManagerStateKey,
                    Parcelable::class.java
                )
            } else {
                savedInstanceState.getParcelable(layoutManagerStateKey)
            }
        if (savedState != null) {
            this.binding?.recycleView?.layoutManager?.onRestoreInstanceState(savedState)
        }
        val restoredAuthor = savedInstanceState.getString(authorKey)
            ?.let { Author.fromJson(it) }
        // A missing or unparsed author keeps the current value instead of clearing it.
        if (restoredAuthor != null) {
            this.author = restoredAuthor
        }
    }

    companion object {
        const val layoutManagerStateKey = "layoutManagerState"
        const val authorKey = "author"

        /**
         * The author goes into a field, not into fragment arguments, so it survives recreation
         * only through authorKey in the saved state.
         */
        fun newInstance(author: Author): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.author = author
            return fragment
        }
    }
}
