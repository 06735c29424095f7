/*
 * Handles clicks on the reader's free-time ads bubble. Type 0 only closes the bubble. Any other
 * type hides it and checks for a connection. If the user holds under 7200 free seconds, it opens
 * the reader handler, either directly or after offering a purchase dialog. In that branch, any
 * path that ends without a shown dialog calls showReader on the same DispatchHandler that is
 * passed into the dialog.
 */
package app.reader

import android.view.View
import android.widget.Toast
import app.billing.AdTrigger
import app.injection.DispatchHandler
import com.zenvivex.mirelia.R
import java.util.concurrent.TimeUnit

class ReaderClickListener(private val reader: ReaderFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                reader.apply {
                    isBubbleShowing = false
                    hideAdsBubble()
                }
            }
            else -> {
                // The counter is read and written back before the bubble is hidden; when
                // refreshConnectivity reports no connection, nothing else happens.
                val counter = reader.addFreeTimeButtonCounterHelper.getCounter()
                reader.addFreeTimeButtonCounterHelper.syncCounter(counter)
                reader.hideAdsBubble()
                if (reader.networkHelper.refreshConnectivity(true)) {
                    // At or above 7200 seconds the user only gets a toast, and 7200 converts to
                    // the 120 minutes shown in it.
                    if (reader.adsManager.getFreeSeconds() < 7200) {
                        val showReaderHandler = DispatchHandler(21, reader)
                        if (reader.user.isSiteAccount()) {
                            showReaderHandler.showReader()
                        } else {
                            val dialogTrigger = if (reader.purchaseDialogsHelper.prefUtils.getLong("listened_seconds") >= reader.purchaseDialogsHelper.dialogIntervalMs) AdTrigger.HOUR_LISTENED else AdTrigger.REWARDED_ADS
                            val dialog = reader.purchaseDialogsHelper.createDialog(dialogTrigger, "Free minutes button", reader.user, reader.inAppHelper.oneDaySubscription != null, reader.book, showReaderHandler)
                            if (dialog != null) {
                                try {
                                    dialog.show(reader.parentFragmentManager, dialog.dialogTag())
                                } catch (e: IllegalStateException) {
                                    showReaderHandler.showReader()
                                }
                            } else {
                                showReaderHandler.showReader()
                            }
                        }
                    } else {
                        val minutes = TimeUnit.SECONDS.toMinutes(7200).toInt()
                        Toast.makeText(reader.context, reader.getString(R.string.still_have_unused_seconds, minutes), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
