/*
 * Runs one profile-screen behavior per click, chosen by the action number fixed when the listener
 * is created. Every branch reads its state from the given ProfileFragment. Branches navigate, open
 * pages through SubscriptionUtils.openUrl, start activities, or show dialogs and sheets. The
 * language and reset dialogs pass their taps to DialogClickListener with actions 0, 1 and 2.
 * Several branches that need the host activity skip their work when the fragment has none.
 */
package app.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import app.ui.fragment.EnergySavingDialog
import app.ui.fragment.SubscriptionPurchaseDialog
import java.io.File
import app.billing.DialogClickListener as BillingDialogClickListener
import app.network.DialogClickListener as NetworkDialogClickListener

class ProfileClickListener(
    private val fragment: ProfileFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val fragment = fragment
        when (action) {
            0 -> fragment.router.navigateTo(TutorialAdsFragment())
            1 -> {
                val context = v.context
                // Rows come from R.array.language, and DialogClickListener maps each tapped index
                // to a tag. That array's order must match its mapping: row 0 is the system default
                // and rows 1 to 4 are languages.
                AlertDialog.Builder(context).apply {
                    setTitle(R.string.app_language)
                    setItems(
                        v.context.resources.getTextArray(R.array.language),
                        DialogClickListener(fragment, 0)
                    )
                }.show()
            }
            2 -> {
                // Users with a site account are sent to the website. Everyone else buys the one-day
                // access in the app, which is skipped if the host activity is missing.
                if (fragment.user.isSiteAccount()) {
                    SubscriptionUtils.openUrl(v.context, "https://audiobooks.example")
                } else {
                    (fragment.activity as AppCompatActivity?)?.let { activity ->
                        SubscriptionUtils.checkSubscription(
                            activity,
                            "Profile screen",
                            fragment.inAppHelper,
                            fragment.apiInterface,
                            null
                        )
                    }
                }
            }
            3 -> {
                (fragment.activity as? AppCompatActivity)?.let { activity ->
                    LoginWithCodeBottomSheet().also { sheet ->
                        sheet.listener = fragment
                        sheet.show(activity.supportFragmentManager, LoginWithCodeBottomSheet.TAG)
                    }
                }
            }
            // Site accounts go to the website. Other accounts go to the store's subscription page,
            // narrowed to the current product and this package when a product id is known.
            4 -> {
                val context = v.context
                if (fragment.user.isSiteAccount()) {
                    SubscriptionUtils.openUrl(context, "https://audiobooks.example")
                } else {
                    val sub = fragment.user.subscriptionInfo
                    val sku = sub?.currentSubscriptionProductId
                    if (sku != null) {
                        val packageName = v.context.packageName
                        SubscriptionUtils.openUrl(context, "https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName")
                    } else {
                        SubscriptionUtils.openUrl(context, "https://play.google.com/store/account/subscriptions")
                    }
                }
            }
            5 -> {
                // Without a stored merchant id the click ends here, with no clipboard change and
                // no toast.
                val merchantId = fragment.user.prefUtils.getMerchantId() ?: return
                fragment.activity?.let { activity ->
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("merchant id", merchantId)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, R.string.merchant_id_copied, Toast.LENGTH_SHORT).show()
                }
            }
            // Cancel goes to the billing listener. Keep-auth goes to DialogClickListener action 1,
            // which resets purchases with keepTokens true. Reset-all goes to action 2, which
            // resets them with keepTokens false.
            6 -> {
                (fragment.activity as AppCompatActivity?)?.let { activity ->
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.reset_user_alert_title)
                        .setMessage(R.string.reset_user_alert_message)
                        .setNegativeButton(R.string.cancel, BillingDialogClickListener(3))
                        .setNeutralButton(R.string.keep_auth, DialogClickListener(fragment, 1))
                        .setPositiveButton(R.string.reset_all_user_data, DialogClickListener(fragment, 2))
                        .create()
                        .show()
                }
            }
            7 -> {
                // requireActivity throws if the fragment is detached when the click arrives.
                fragment.startActivity(Intent(fragment.requireActivity(), FeedbackActivity::class.java))
            }
            8 -> {
                // The web profile opens only for a site account that also has a stored access
                // token. Everyone else gets the purchase dialog on the child fragment manager.
                if (fragment.user.isSiteAccount() &&
                    fragment.user.prefUtils.hasAccessToken
                ) {
                    fragment.context?.let {
                        SubscriptionUtils.openUrl(it, "https://audiobooks.example/auth/profile")
                    }
                } else {
                    SubscriptionPurchaseDialog.newInstance("Profile screen").show(fragment.childFragmentManager, SubscriptionPurchaseDialog.TAG)
                }
            }
            9 -> {
                EnergySavingDialog.Factory.create("Profile screen button click")
                    .show(fragment.childFragmentManager, EnergySavingDialog.TAG)
            }
            10 -> {
                // getExternalFilesDirs can return null entries for unavailable volumes, and these
                // are dropped. The same filtered list goes to the listener, so a tapped index
                // points at the path that was shown. For example, two volumes with the second one
                // unmounted give a single row at index 0.
                val dirs: Array<File> = ContextCompat.getExternalFilesDirs(v.context, null)
                val paths = dirs.filterNotNull().map { it.absolutePath }
                AlertDialog.Builder(v.context).apply {
                    setTitle(R.string.where_to_save_downloads)
                    setItems(paths.toTypedArray(), NetworkDialogClickListener(4, fragment, paths))
                }.show()
            }
            else -> fragment.activity?.let {
                // Any action number not handled above, including values past 10, opens the
                // open-source licenses screen.
                fragment.startActivity(Intent(it, OssLicensesMenuActivity::class.java))
            }
        }
    }
}
