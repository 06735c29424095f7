/*
 * Click listener whose kind picks the action. Kind 0 opens the player for MainActivity's current
 * book, and any other kind shows the consent form. For kind 0, the book's catalog type sets the
 * second openPlayer flag: true for EBOOKS and false for AUDIOBOOKS.
 */
package app.ui.callbacks

import android.view.View
import android.widget.Toast
import app.billing.ContentType
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity

class ActivityClickListener(
    private val activity: MainActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val mainActivity = activity
                val book = mainActivity.currentBookHelper.getCurrentBook()
                // With no current book, only a short toast is shown and no player opens.
                if (book == null) {
                    Toast
                        .makeText(
                            mainActivity,
                            R.string.current_book_toast,
                            Toast.LENGTH_SHORT,
                        ).show()
                } else {
                    when (book.catalogType) {
                        ContentType.EBOOKS -> {
                            mainActivity.openPlayer(book, true, false)
                        }

                        ContentType.AUDIOBOOKS -> {
                            mainActivity.openPlayer(book, false, false)
                        }

                        // A book whose catalogType is ANY gets neither a player nor a toast, so
                        // the click does nothing.
                        ContentType.ANY -> {}
                    }
                }
            }

            else -> {
                activity.showConsentForm()
            }
        }
    }
}
