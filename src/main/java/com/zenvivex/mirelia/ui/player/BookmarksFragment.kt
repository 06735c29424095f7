/*
 * Hosts a vertical list of one book's bookmarks, with dividers between rows. The book comes in
 * through newInstance, is saved as a serialized string and is restored after recreation. It must
 * be set before the view model is first requested. onViewCreated attaches the adapter and starts
 * loading, the view model's flow is collected while the fragment is resumed, and row clicks go to
 * a forwarder built on this fragment.
 */
package com.zenvivex.mirelia.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import di.BookmarksViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BookmarksFragment : Hilt_BookmarksFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so outside readers must handle null.
     */
    var binding: FragmentRecyclerBinding? = null
        private set

    private var book: Book? = null

    @Inject
    lateinit var viewModelFactory: BookmarksViewModelAssistedFactory

    private val viewModel: BookmarksViewModel by viewModels {
        // This lambda runs only when no BookmarksViewModel exists yet for this fragment, so a
        // reused view model keeps the book it was first created with.
        BookmarksViewModel.Factory(viewModelFactory, book!!)
    }

    /**
     * Lazy, so one adapter outlives view recreation, and onViewCreated attaches it to each new
     * RecyclerView.
     */
    val adapter: BookmarksAdapter by lazy {
        BookmarksAdapter(BookmarkClickForwarder(this@BookmarksFragment))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A book set by newInstance is kept. Otherwise it is read back from onSaveInstanceState,
        // and it stays null when there is no state or no saved entry.
        if (book == null) {
            if (savedInstanceState != null) {
                book =
                    savedInstanceState.getString(EXTRA_BOOK)?.let {
                        Book.BookFactory.deserialize(
                            it
                        )
                    }
            } else {
                book = null
            }
        }

        lifecycleScope.launch {
            // Collection starts each time the fragment reaches RESUMED and is cancelled when it
            // drops below, so updates are handled only while resumed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.flow.collect(BookmarkFlowCollector(this@BookmarksFragment))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        book?.let {
            outState.putString(EXTRA_BOOK, it.serialize())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (book == null) {
            if (savedInstanceState != null) {
                book =
                    savedInstanceState.getString(EXTRA_BOOK)?.let {
                        Book.BookFactory.deserialize(
                            it
                        )
                    }
            } else {
                book = null
            }
        }

        val divider = ResourcesCompat.getDrawable(resources, R.drawable.divider, null)
        binding?.recycleView?.apply {
            addItemDecoration(DividerItemDecoration(divider))
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            adapter = this@BookmarksFragment.adapter
        }

        // This is the first access to viewModel, because RESUMED comes later, so book must already
        // be non-null here.
        viewModel.loadBookmarks()
    }

    companion object {
        private const val EXTRA_BOOK = "book"
        fun newInstance(book: Book): BookmarksFragment {
            val fragment = BookmarksFragment()
            // The book is held only in this field, not in fragment arguments, so
            // onSaveInstanceState alone carries it across recreation.
            fragment.book = book
            return fragment
        }
    }
}
