/*
 * Handlers that run after a purchase fails, after a feedback request returns, and when the current
 * book should be saved. Each is a plain function that reports its own outcome. A failed purchase
 * gets a toast and a local broadcast; sent feedback gets a toast and, on success, closes its
 * activity; a saved book becomes a private file write.
 */
package app.billing

import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.support.GeneralUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.google.gson.Gson

object SuspendTask {
    fun onPurchaseFailed(
        billingManager: BillingManager,
        purchaseResult: ProductDetailsResult,
        activity: AppCompatActivity,
    ) {
        // ITEM_ALREADY_OWNED gets its own message, and every other code shares the unknown-error
        // text. The application context is used, so the toast is not tied to the activity.
        Toast.makeText(
            billingManager.appContext,
            if (purchaseResult.billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                R.string.item_already_owned
            else
                R.string.failed_to_purchase_unknown_error,
            Toast.LENGTH_LONG,
        ).show()

        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process for that action get it.
        GeneralUtils.dispatchIntent(
            "purchase_cancelled",
            LocalBroadcastManager.getInstance(activity),
        )
    }

    fun onFeedbackSent(
        progressDialog: ProgressDialog,
        result: RemoteResponse,
        activity: FeedbackActivity,
    ) {
        // The dialog is dismissed first, so it closes whether the result succeeded or failed.
        progressDialog.dismiss()

        if (result.isSuccess()) {
            Toast.makeText(activity, R.string.feedback_sent_thanks, Toast.LENGTH_SHORT)
                .show()
            // Only success closes the screen; on failure the user stays on the feedback activity.
            activity.finish()
        }
        else
            Toast.makeText(activity, R.string.feedback_failed, Toast.LENGTH_SHORT).show()
    }

    fun saveCurrentBook(
        book: Book,
        currentBookHelper: CurrentBookHelper,
    ) {
        // Any exception from serialising or writing is dropped without logging, so the caller gets
        // no signal that the save failed.
        runCatching {
            val gson = Gson()
            val jsonDataBook = gson.toJson(book) ?: return@runCatching

            // MODE_PRIVATE without APPEND replaces the whole file on each save, so current.json
            // holds only the latest book.
            currentBookHelper.context.openFileOutput("current.json", Context.MODE_PRIVATE).use {
                it.write(jsonDataBook.toByteArray(Charsets.UTF_8))
            }
        }
    }
}
