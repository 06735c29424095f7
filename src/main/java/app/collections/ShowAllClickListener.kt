package app.collections

import android.view.View
import app.billing.ContentType

/** "Show all" on an author's shelf: kind 0 opens all their audiobooks, any other kind all their ebooks. */
class ShowAllClickListener(private val adapter: AuthorPageAdapter, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val author = adapter.author ?: return
        adapter.router.openAuthorBooks(author, if (kind == 0) ContentType.AUDIOBOOKS else ContentType.EBOOKS)
    }
}
