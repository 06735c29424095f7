/*
 * Shows a bottom sheet with three login choices: QR scan, a requested login code, or a code sent
 * to email. Each tap notifies the listener and then dismisses the sheet. The binding exists only
 * from onCreateView until onDestroyView.
 */
package com.zenvivex.mirelia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvivex.mirelia.databinding.LoginWithCodeBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LoginModeSelectionBottomSheet : BottomSheetDialogFragment() {

  private var binding: LoginWithCodeBottomSheetBinding? = null

  /**
   * Set by the host. When it is null, taps still dismiss the sheet but nothing is notified.
   */
  var listener: LoginModeSelectionListener? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
  ): View? {
    binding = LoginWithCodeBottomSheetBinding.inflate(inflater, container, false)
    binding?.qrLayout?.setOnClickListener {
      listener?.scanQr()
      dismiss()
    }

    binding?.requestLoginCodeLayout?.setOnClickListener {
      listener?.requestLoginCode()
      dismiss()
    }

    binding?.sendToEmailLayout?.setOnClickListener {
      listener?.sendCodeToEmail()
      dismiss()
    }

    return binding?.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding frees the view tree, because the fragment can outlive its view.
    binding = null
  }

  interface LoginModeSelectionListener {
    fun scanQr()
    fun requestLoginCode()
    fun sendCodeToEmail()
  }

  companion object {
    val tag: String = LoginModeSelectionBottomSheet::class.java.simpleName
  }
}
