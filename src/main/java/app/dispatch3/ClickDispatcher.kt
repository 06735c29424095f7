/*
 * Routes a view click to one of several handlers, choosing the branch by the integer type given at
 * construction and casting the stored target to the class that branch expects. One listener class
 * thus serves many unrelated screens. The type and target must be paired correctly, because a
 * mismatched target fails with a ClassCastException only when the click happens.
 */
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
import com.mbridge.msdk.widget.MBAdChoice
import com.my.target.d_2
import com.my.target.l9_2
import com.my.target.x8_2
import com.my.target.x_2
import com.yandex.div.core.view2.errors.ErrorView
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity
import com.yandex.mobile.ads.mediation.mintegral.mio

import app.billing.ContentType as ProductType

import yads.rb_2


class ClickDispatcher(
    val type: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Inside with, this is the target, so each branch's cast also smart-casts this for the
        // calls that follow it.
        with(target) {
            when (type) {
                0 -> rb_2.a(this as rb_2, view)
                1 -> {
                    this as BrowseAdapter
                    val popupMenu = PopupMenu(view.context, view)
                    popupMenu.inflate(R.menu.books_sorting)
                    val item = popupMenu.menu.findItem(R.id.listening_now)
                    // The listening-now menu entry is titled to match the adapter's product type;
                    // any type other than ebooks or audiobooks throws before the menu is shown.
                    val productType = when (this.productType) {
                        ProductType.EBOOKS -> view.context.getString(R.string.reading_now_title)
                        ProductType.AUDIOBOOKS -> view.context.getString(R.string.listening_now_title)
                        else -> throw RuntimeException("Unsupported product type: ${this.productType}")
                    }
                    item.title = productType
                    popupMenu.setOnMenuItemClickListener(SortMenuListener(this))
                    popupMenu.show()
                }

                2 -> IntegrationInspectorActivity.d(this as IntegrationInspectorActivity, view)
                3 -> mio.a(this as MBAdChoice, view)
                // The clicked view's tag must hold the Book to open; a missing tag or one of
                // another class makes the cast throw.
                4 -> (this as BooksAdapter).bookClickListener.openBook(view.tag as Book)
                5 -> (this as EnergySavingDialog).dismiss()
                6 -> (this as SubscriptionPurchaseDialog).dismissAllowingStateLoss()
                7 -> (this as d_2).a(view)
                8 -> (this as l9_2).a(view)
                9 -> (this as x_2).a(view)
                10 -> (this as x8_2).a(view)
                11 -> ErrorView.a(this as ErrorView, view)
                else -> {
                    // Every type not matched above, including negative values and values past 11,
                    // is treated as the login code fragment.
                    this as LoginCodeFragment
                    this.challenge = null
                    this.fetchChallenge()
                }
            }
        }
    }
}
