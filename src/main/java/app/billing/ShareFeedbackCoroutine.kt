/*
 * Carries either a share request or a feedback submission as a suspend lambda with six untyped
 * slots and a label, and invoke casts the slots back for that label. For sharing, it wraps the
 * given intent in a chooser, adds extra targets, passes a titled chooser to a callback and logs a
 * share event. For feedback, it turns the inputs into multipart form parts and hands them to a job
 * launched on the activity's lifecycle scope.
 */
package app.billing

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.analytics.FirebaseEventSyncer
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Label 0 opens the share chooser for a book and reports the share event,
 * label 1 builds the feedback form parts and sends them in the background.
 */
class ShareFeedbackCoroutine(
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val fifthArg: Serializable?,
    private val sixthArg: Any?,
    private val label: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (label) {
            0 -> {
                // Label 0 expects the share intent first, the context third, an optional syncer
                // fourth, the book fifth and a list of extra intents sixth; a wrong type throws
                // ClassCastException.
                val book = fifthArg as Book
                // This inner chooser has no title; the outer chooser built below supplies the
                // share_to text.
                val chooserIntent = Intent.createChooser(firstArg as Intent, null)
                val otherTargetedShareIntents = sixthArg as ArrayList<Intent>
                if (otherTargetedShareIntents.isNotEmpty()) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherTargetedShareIntents.toTypedArray())
                }
                val callback = (secondArg as com.google.android.gms.common.internal.h_2).a as e.b_2?
                callback?.a(
                    Intent.createChooser(chooserIntent, (thirdArg as Context).resources.getText(R.string.share_to))
                )
                // Without a syncer the chooser is still handed on and only the analytics event is
                // skipped.
                val eventSyncer = fourthArg as FirebaseEventSyncer?
                if (eventSyncer != null) {
                    val bundle = Bundle()
                    // For example a book with id 42 logs item_id 42, with its catalogType text as
                    // content_type.
                    bundle.putString("content_type", book.catalogType.toString())
                    bundle.putInt("item_id", book.id)
                    eventSyncer.firebaseAnalytics.logEvent("share", bundle)
                }
                return
            }
            else -> {
                val context = firstArg as FeedbackActivity
                val email = secondArg as String
                val message = thirdArg as String
                val receipt = fourthArg as String?
                val details = (fifthArg as StringBuilder).toString()
                // Label 1 expects activity, email, message, an optional receipt, a details builder
                // and a progress dialog, in that order.
                val progressDialog = sixthArg as ProgressDialog

                val emailPart = MultipartBody.Part.createFormData("email", email)
                val messagePart = MultipartBody.Part.createFormData("message", message)
                // Each holder stays null unless its text is non-empty, so an empty details builder
                // sends no details part.
                val detailsFile = Ref.ObjectRef<MultipartBody.Part?>()
                val receiptFile = Ref.ObjectRef<MultipartBody.Part?>()
                if (details.isNotEmpty()) {
                    detailsFile.element =
                        MultipartBody.Part.createFormData("details", "details.txt", details.toRequestBody("text/plain".toMediaType()))
                }
                // Both a null and an empty receipt leave the receipt part out.
                if (!receipt.isNullOrEmpty()) {
                    receiptFile.element =
                        MultipartBody.Part.createFormData("receipt", "receipt.txt", receipt.toRequestBody("text/plain".toMediaType()))
                }

                // The launch returns at once, so invoke finishes before the block runs on the IO
                // dispatcher.
                context.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = androidx.lifecycle.q0_2(
                        context,
                        emailPart,
                        messagePart,
                        receiptFile,
                        detailsFile,
                        progressDialog,
                        null
                    )
                )
                return
            }
        }
    }
}
