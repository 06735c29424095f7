package app.dispatch3

import android.view.View
import android.widget.PopupMenu

import adapters.BooksAdapter

import app.browse.BrowseAdapter
import app.browse.SortMenuListener
import app.login.LoginCodeFragment
import app.ui.fragment.EnergySavingDialog
import app.ui.fragment.SubscriptionPurchaseDialog

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book

import app.billing.ContentType as ProductType


/**
 * `type` selects the click behaviour, and `target` is cast to the class that branch expects.
 */
class ClickDispatcher(
    val type: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        with(target) {
            when (type) {
                1 -> {
                    this as BrowseAdapter
                    val popupMenu = PopupMenu(view.context, view)
                    popupMenu.inflate(R.menu.books_sorting)
                    val item = popupMenu.menu.findItem(R.id.listening_now)
                    // Only ebooks and audiobooks have a title for this item. Any other product
                    // type throws at click time.
                    val productType = when (this.productType) {
                        ProductType.EBOOKS -> view.context.getString(R.string.reading_now_title)
                        ProductType.AUDIOBOOKS -> view.context.getString(R.string.listening_now_title)
                        else -> throw RuntimeException("Unsupported product type: ${this.productType}")
                    }
                    item.title = productType
                    popupMenu.setOnMenuItemClickListener(SortMenuListener(this))
                    popupMenu.show()
                }

                // The clicked view's tag must hold the Book for this row.
                4 -> (this as BooksAdapter).bookClickListener.openBook(view.tag as Book)
                5 -> (this as EnergySavingDialog).dismiss()
                6 -> (this as SubscriptionPurchaseDialog).dismissAllowingStateLoss()
                else -> {
                    this as LoginCodeFragment
                    this.challenge = null
                    this.fetchChallenge()
                }
            }
        }
    }
}
