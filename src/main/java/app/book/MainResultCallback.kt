/*
 * Serves a BookFragment as both a collection click listener and an activity-result callback, with
 * i choosing how results are read. Collection clicks go to the fragment's router. Results for 0
 * are handled as ActivityResult, and any other value is handled as a Boolean.
 */
package app.book

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.collections.CollectionClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Collection

class MainResultCallback(
    val fragment: BookFragment,
    val i: Int
) : ActivityResultCallback<Any?>, CollectionClickListener {
    override fun onCollectionClicked(collection: Collection) {
        val bookFragment = fragment
        val router = bookFragment.router
        router.openCollection(collection)
    }

    override fun onActivityResult(result: Any?) {
        when (i) {
            0 -> {
                // This cast throws for any other result type. The result itself is not read: it
                // only triggers cleanup on gmsHelper.
                result as ActivityResult
                val bookFragment = fragment
                val gMSPurchaseHelper = bookFragment.gmsHelper
                gMSPurchaseHelper?.let { helper ->
                    val context = helper.b as Context?
                    context?.let {
                        // Nothing is deleted unless b is a non-null Context, because its content
                        // resolver deletes both URIs.
                        val contentResolver = it.contentResolver
                        (helper.c as Uri?)?.let { receiptUri ->
                            try {
                                // A SecurityException is swallowed so the second URI is still
                                // tried and the fields are still cleared.
                                contentResolver.delete(receiptUri, null, null)
                            } catch (e: SecurityException) {}
                            Unit
                        }

                        (helper.d as Uri?)?.let { statementUri ->
                            try {
                                contentResolver.delete(statementUri, null, null)
                            } catch (e: SecurityException) {}
                            Unit
                        }

                        // b and a are cleared only when b was non-null, since this runs inside
                        // that let.
                        helper.b = null
                        helper.a = null
                        Unit
                    }
                }
                return
            }
            else -> {
                // A granted and a declined permission both reach afterNotificationPermission, so
                // the flow goes on either way. A decline first shows a dialog that explains it.
                result as Boolean
                val bookFragment = fragment
                if (result) {
                    bookFragment.afterNotificationPermission()
                } else {
                    val builder = AlertDialog.Builder(bookFragment.getActivity())
                    builder.setTitle(R.string.notification_permission_declined)
                    builder.setMessage(R.string.notification_permission_declined_description)
                    builder.setPositiveButton(R.string.ok, null)
                    builder.show()
                    bookFragment.afterNotificationPermission()
                }
                return
            }
        }
    }
}
