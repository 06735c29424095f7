/*
 * Shows a book's chapters as a list, highlighting the chapter in play. Tapping a chapter sends a
 * local "player.command" broadcast that seeks to that chapter's start in seconds, then closes the
 * activity. A receiver registered for "playerPositionChanged" maps each reported position to a
 * chapter index and moves the highlight when the index changes. The fragment's fields feed the
 * adapter, and the receiver keeps currentChapterIndex in step with it.
 */
package com.zenvivex.mirelia.ui.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.ListFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Chapter
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.utils.TimeFormatter
import java.util.concurrent.TimeUnit

/**
 * book, chapters and currentChapterIndex are plain fields set by newInstance, not fragment
 * arguments; onSaveInstanceState keeps them across recreation and onCreate reads them to build
 * the adapter.
 */
class TocFragment : ListFragment() {

    private var adapter: ChapterAdapter? = null
    private var book: Book? = null
    private var chapters: ChaptersListResponse? = null
    private var currentChapterIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by newInstance take priority. The bundle is read only when a field is still
        // null, as it is after the fragment is recreated.
        book = book ?: savedInstanceState?.getString("book")?.let { Book.fromJson2(it) }
        chapters = chapters ?: savedInstanceState?.getString("chapters")?.let { ChaptersListResponse.fromJson3(it) }
        // Unlike the two lines above, a saved index always wins over the field whenever saved
        // state exists.
        currentChapterIndex = savedInstanceState?.getInt("index") ?: currentChapterIndex
        adapter = ChapterAdapter(requireActivity(), chapters?.getChapters(), currentChapterIndex)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        chapters?.let {
            outState.putString("chapters", it.toJson3())
        }
        book?.let {
            outState.putString("book", it.toJson2())
        }
        outState.putInt("index", currentChapterIndex)

        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(positionBroadcastReceiver)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        val activity = this.activity ?: return
        // A position whose item is not a Chapter does nothing, and neither does a missing book.
        val chapter = getListAdapter()?.getItem(position) as? Chapter

        chapter?.let {
            val book = book ?: return

            Intent("player.command").apply {
                putExtra("player.command", "player.seek")
                putExtra("book", book.toExtra())
                // Chapter start times are in milliseconds and are truncated to whole seconds, so
                // 90500 becomes 90.
                putExtra("seconds", TimeUnit.MILLISECONDS.toSeconds(it.getStartTime()))
            }.let { intent: Intent ->
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
            }

            // The seek is sent before finishing, because the broadcast needs the activity as its
            // context.
            activity.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyText(getString(R.string.no_toc))
        listAdapter = adapter

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                positionBroadcastReceiver,
                IntentFilter("playerPositionChanged")
        )
    }

    /**
     * Ignores the broadcast when there are no chapters. A missing "seconds" extra counts as
     * position 0.
     */
    private val positionBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            chapters?.takeIf { !it.getChapters().isNullOrEmpty() }?.let { response ->
                val seconds = intent.getLongExtra("seconds", 0)
                // For example, 125 seconds becomes 125000 ms, which getChapterIndex maps to a
                // chapter.
                val positionMs = TimeUnit.SECONDS.toMillis(seconds)

                val chapterIndex = response.getChapterIndex(positionMs)
                when {
                    // -1 means no chapter matched. An unchanged index needs no redraw, so both
                    // cases return from onReceive.
                    chapterIndex == -1 -> return
                    chapterIndex == currentChapterIndex -> return
                    else -> {
                        // Stores the new index on the fragment so a later save keeps it, then
                        // passes the same value to the adapter.
                        this@TocFragment.currentChapterIndex = chapterIndex
                        adapter?.updateChapters(response, chapterIndex)
                    }
                }
            }
        }
    }

    private inner class ChapterAdapter(context: Context,
                                       private var chapters: List<Chapter>?,
                                       private var selectedIndex: Int) : BaseAdapter() {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Replaces the whole list and the selection together, then redraws every visible row.
         */
        fun updateChapters(chapters: ChaptersListResponse, chapterIndex: Int) {
            selectedIndex = chapterIndex
            this.chapters = chapters.getChapters()
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return chapters?.size ?: 0
        }

        override fun getItem(position: Int): Chapter? {
            return chapters?.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: inflater.inflate(R.layout.item_chapter, parent, false)
            val chapter = chapters?.get(position)

            view.findViewById<TextView>(R.id.label_title).text = chapter?.getTitle()
            view.findViewById<TextView>(R.id.label_time).text = TimeFormatter.formatTime(chapter?.getStartTime() ?: 0L)

            // Rows are matched by equality with the chapter at selectedIndex, not by position, so
            // any row equal to the selected chapter gets the link colour too.
            val color = if (chapter == chapters?.get(selectedIndex)) {
                ResourcesCompat.getColor(view.resources, R.color.link_color, null)
            } else {
                ResourcesCompat.getColor(view.resources, R.color.text_primary, null)
            }

            view.findViewById<TextView>(R.id.label_title).setTextColor(color)
            view.findViewById<TextView>(R.id.label_time).setTextColor(color)

            view.tag = position

            return view
        }
    }

    companion object {
        /**
         * Sets the fields directly instead of through arguments. onCreate keeps these values over
         * saved state, except for the index.
         */
        fun newInstance(book: Book, chapters: ChaptersListResponse?, currentChapterIndex: Int): TocFragment {
            return TocFragment().apply {
                this.book = book
                this.chapters = chapters
                this.currentChapterIndex = currentChapterIndex
            }
        }
    }
}
