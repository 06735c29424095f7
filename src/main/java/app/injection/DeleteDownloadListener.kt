package app.injection

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.mybooks.ProductListFragment
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.launch

/**
 * The my-books long-press dialog's item listener: item 0 of local_books_edit_dialog_items drops
 * the book from the downloads list and deletes its downloaded files; other items do nothing.
 */
class DeleteDownloadListener(private val fragment: ProductListFragment, private val book: Book) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == 0) {
            fragment.lifecycleScope.launch { fragment.viewModel.dataSource.removeBook(book) }
        }
    }
}
