/*
 * Shows a book's chapters as tabs linked to a pager. The host sets book, chapters and index before
 * the fragment is attached, and the fragment writes them to its saved state so they survive
 * recreation. The binding lives only from onCreateView to onDestroyView.
 */
package com.zenvivex.mirelia.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenvivex.mirelia.databinding.ContentsFragmentBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.google.android.material.tabs.TabLayoutMediator
import app.chapters.PlayerPagerAdapter
import app.callbacks.FavoritePageListener

class ContentsFragment : Fragment() {

    var binding: ContentsFragmentBinding? = null
    var chapters: ChaptersListResponse? = null
    var book: Book? = null
    var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
    }

    /**
     * Values the host already set win for book and chapters. Index works the other way: whenever a
     * bundle exists, it is read from the bundle, and a missing key gives 0. So a host index of 5
     * with a bundle lacking "index" ends up as 0, and only a null bundle keeps the current value.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        book = book ?: savedInstanceState?.getString("book")?.let { Book.fromJson2(it) }
        chapters = chapters ?: savedInstanceState?.getString("chapters")?.let { ChaptersListResponse.fromJson3(it) }
        index = savedInstanceState?.getInt("index") ?: index
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ContentsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding views after they are
        // destroyed.
        binding = null
    }

    /**
     * Book and chapters are only written when non-null, while index is always written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        chapters?.let {
            outState.putString("chapters", it.toJson3())
        }
        book?.let {
            outState.putString("book", it.toJson2())
        }
        outState.putInt("index", index)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs a second time with the same bundle as onCreate, so the values it yields do not
        // change.
        restoreState(savedInstanceState)
        binding?.viewPager?.adapter = PlayerPagerAdapter(this)
        // attach() needs the pager to have an adapter, which is why the adapter is assigned on the
        // line above first.
        TabLayoutMediator(
            binding!!.tabs,
            binding!!.viewPager,
            FavoritePageListener(27, this)
        ).attach()
    }

    companion object
}
