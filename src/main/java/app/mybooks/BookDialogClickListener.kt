/*
 * Handles a click in a dialog shown for one book in one section: choosing the first item removes
 * that book from that section through the fragment's view model, and every other choice does
 * nothing.
 */
package app.mybooks

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.models.Book
import app.collections.SectionHolder
import kotlinx.coroutines.launch

class BookDialogClickListener(private val fragment: RemoteBooksFragment, private val book: Book, private val section: SectionHolder) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Index 0 is the first list item; dialog buttons arrive as negative constants, so they
        // never match here.
        if (i == 0) {
            val viewModel = fragment.viewModel
            val book = book
            val section = section
            // The view-model scope keeps the removal running after the dialog closes.
            viewModel.viewModelScope.launch(viewModel.dispatcher) {
                viewModel.removeFromSection(section, book)
            }
        }
    }

}
