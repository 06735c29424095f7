package app.injection

import android.content.DialogInterface
import app.mybooks.ProductListFragment
import com.zenvivex.mirelia.infrastructure.models.Book

/**
 * The my-books long-press dialog's item listener: item 0 of local_books_edit_dialog_items deletes
 * the book's downloaded files; other items do nothing.
 */
class DeleteDownloadListener(private val fragment: ProductListFragment, private val book: Book) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == 0) {
            book.delete(fragment.requireContext(), fragment.booksManager, fragment.preferenceStore)
        }
    }
}
