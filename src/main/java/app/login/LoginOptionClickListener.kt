/*
 * Handles taps on the three rows of the login bottom sheet, choosing the action by the type given
 * at construction. Type 0 starts a QR scan through the profile fragment's result launcher. Type 1
 * opens LoginCodeFragment, and any other type shows an email-entry dialog. Each path dismisses the
 * sheet afterwards, even when no listener is set.
 */
package app.login

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.journeyapps.barcodescanner.ScanOptions
import com.zenvivex.mirelia.R
import app.billing.DialogClickListener as BillingDialogClickListener
import app.network.DialogClickListener

class LoginOptionClickListener(
    private val sheet: LoginWithCodeBottomSheet,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // The listener is read from the sheet at click time, so one set after construction
                // is still used.
                val s = sheet.listener
                if (s != null) {
                    // This expects the listener to be a ProfileFragment, and the cast throws
                    // ClassCastException otherwise.
                    val fragment = s as ProfileFragment
                    // Scanner options: QR codes only, camera 0, beep and barcode image on
                    val scanOptions = ScanOptions()
                    scanOptions.setDesiredBarcodeFormats(listOf("QR_CODE"))
                    // false lets the scanner rotate with the device.
                    scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", false)
                    val prompt = fragment.getString(R.string.qr_scanner_prompt)
                    if (prompt != null) {
                        scanOptions.addExtra("PROMPT_MESSAGE", prompt)
                    }
                    scanOptions.addExtra("SCAN_CAMERA_ID", 0)
                    scanOptions.addExtra("BEEP_ENABLED", true)
                    scanOptions.addExtra("BARCODE_IMAGE_ENABLED", true)
                    // The scan result comes back through the fragment's activityResultLauncher,
                    // not through this listener.
                    fragment.activityResultLauncher.launch(scanOptions)
                }
                sheet.dismiss()
            }
            1 -> {
                val s = sheet.listener
                if (s != null) {
                    val fragment = s as ProfileFragment
                    // A fresh LoginCodeFragment is created on each tap, with email set to null
                    // before the router shows it.
                    val loginCodeFragment = LoginCodeFragment()
                    loginCodeFragment.email = null
                    fragment.router.navigateTo(loginCodeFragment)
                }
                sheet.dismiss()
            }
            else -> {
                val s = sheet.listener
                if (s != null) {
                    val fragment = s as ProfileFragment
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setTitle(R.string.send_code_to_email)

                    // The email variation lets the keyboard offer an address layout.
                    val input = EditText(fragment.requireContext()).apply {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        hint = fragment.getString(R.string.stub_support_email_input_hint)
                    }
                    // The EditText is wrapped in a LinearLayout so that the LinearLayout margin
                    // params set below take effect around it.
                    val layout = LinearLayout(fragment.requireContext())
                    val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                    // One dimension is used for all four margins.
                    val padding = input.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                    params.setMargins(padding, padding, padding, padding)
                    input.layoutParams = params
                    layout.orientation = LinearLayout.VERTICAL
                    layout.addView(input)
                    builder.setView(layout)
                    // The OK listener is given the EditText and the fragment, so it can read the
                    // typed text when pressed.
                    builder.setPositiveButton(
                            R.string.ok,
                            DialogClickListener(
                                    5,
                                    input,
                                    fragment,
                            ),
                    )
                    // Cancel uses the billing package's DialogClickListener, not the network one
                    // used for OK.
                    builder.setNegativeButton(
                            R.string.cancel,
                            BillingDialogClickListener(
                                    4,
                            ),
                    )
                    builder.show()
                }
                // The dialog is built on the fragment's context, so it stays up after the sheet
                // closes here.
                sheet.dismiss()
            }
        }
    }
}
