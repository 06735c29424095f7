package search

import com.google.android.material.tabs.TabLayout
import com.zenvivex.mirelia.R

/** Titles a search tab by its page, with the number of results once a search has filled it. */
fun TabLayout.Tab.setTabWithCount(position: Int, showCount: Boolean, items: List<*>?) {
    val titles = intArrayOf(R.string.tab_audiobooks, R.string.tab_ebooks, R.string.tab_authors, R.string.tab_readers)
    val title = view.context.getString(titles[position])
    text = if (showCount && items != null) "$title (${items.size})" else title
}
