package app.chapters

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.player.listener.ReceiverDispatcher
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Chapter
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import java.util.concurrent.TimeUnit

/**
 * The chapters tab of the chapters screen: the book's chapters with the playing one marked, which
 * follows the player's position; a tap seeks the player to the chapter and closes the screen.
 */
class ChaptersListFragment : ListFragment() {
    lateinit var book: Book
    var chaptersResponse: ChaptersListResponse? = null
    var currentChapterIndex: Int = 0
    var adapter: ChaptersAdapter? = null
    private val positionReceiver = ReceiverDispatcher(21, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ChaptersAdapter(requireContext(), chaptersResponse?.chapters, currentChapterIndex)
        listAdapter = adapter
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(positionReceiver, IntentFilter("playerPositionChanged"))
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(positionReceiver)
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val chapter = adapter?.getItem(position) ?: return
        val activity = activity ?: return
        // A chapter's start is in milliseconds; the player seeks in whole seconds.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("player.command").apply {
            putExtra("player.command", "player.seek")
            putExtra("seconds", TimeUnit.MILLISECONDS.toSeconds(chapter.duration))
        })
        activity.finish()
    }
}

/** Rows of the chapters tab; the row at [selectedIndex] is the chapter playing now. */
class ChaptersAdapter(
    private val context: Context,
    var chapters: List<Chapter>?,
    var selectedIndex: Int,
) : BaseAdapter() {
    override fun getCount(): Int = chapters?.size ?: 0

    override fun getItem(position: Int): Chapter? = chapters?.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as TextView?
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        view.text = getItem(position)?.name
        view.setTypeface(null, if (position == selectedIndex) Typeface.BOLD else Typeface.NORMAL)
        return view
    }
}
