/*
 * Receiver that reads a JSON book from the "book" extra, pops the player fragment and then loads
 * that book's cover in MainActivity.
 */
package app.ui.callbacks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity

class BookIntentReceiver(
    private val activity: MainActivity,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // A missing extra, or a fromJson2 result of null, ends the call with no change.
        intent.getStringExtra("book")?.let { bookJson ->
            Book.fromJson2(bookJson)?.let { book ->
                val mainActivity = activity
                activity.popPlayerFragment()
                mainActivity.loadBookCover(book)
            }
        }
    }
}
