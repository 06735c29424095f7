/*
 * Shows the login-option bottom sheet and wires its three option rows to LoginOptionClickListener
 * with types 0, 1 and 2. onCreateView inflates the layout, checks that each required view exists,
 * builds the binding and sets the click handlers. onDestroyView drops the binding. Callers set
 * listener before the user taps a row, because the click listener reads it at that point.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvivex.mirelia.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.LoginWithCodeBottomSheetBinding

class LoginWithCodeBottomSheet : BottomSheetDialogFragment() {

    private var binding: LoginWithCodeBottomSheetBinding? = null
    /**
     * LoginOptionClickListener reads this at click time. When it is null, a tap only dismisses the
     * sheet.
     */
    var listener: LoginOptionsListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.login_with_code_bottom_sheet, container, false)
        // i always holds the ID being checked, so when a lookup fails, the error below names that
        // exact view. For example, if image_code and image_email are found but image_qr is
        // missing, the message names image_qr.
        var i = R.id.image_code
        if (view.findViewById<ImageView>(i) != null) {
            i = R.id.image_email
            if (view.findViewById<ImageView>(i) != null) {
                i = R.id.image_qr
                if (view.findViewById<ImageView>(i) != null) {
                    i = R.id.qr_layout
                    val constraintLayout = view.findViewById<ConstraintLayout>(i)
                    if (constraintLayout != null) {
                        i = R.id.request_login_code_layout
                        val constraintLayout2 = view.findViewById<ConstraintLayout>(i)
                        if (constraintLayout2 != null) {
                            i = R.id.send_to_email_layout
                            val constraintLayout3 = view.findViewById<ConstraintLayout>(i)
                            if (constraintLayout3 != null) {
                                // The three ImageViews are only checked for existence and are not
                                // passed to the binding.
                                binding = LoginWithCodeBottomSheetBinding(view as LinearLayout, constraintLayout, constraintLayout2, constraintLayout3)
                                constraintLayout.setOnClickListener(LoginOptionClickListener(this, 0))
                                binding?.requestLoginCodeLayout?.setOnClickListener(LoginOptionClickListener(this, 1))
                                binding?.sendToEmailLayout?.setOnClickListener(LoginOptionClickListener(this, 2))
                                return binding?.root
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        val name = view.resources.getResourceName(i)
        throw NullPointerException("Missing required view with ID: $name")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding lets the destroyed view hierarchy be released while the fragment itself
        // lives on.
        @Suppress("AssignedValueIsNeverRead")
        binding = null
    }

    companion object {
        val TAG: String = LoginWithCodeBottomSheet::class.java.simpleName
    }
}
