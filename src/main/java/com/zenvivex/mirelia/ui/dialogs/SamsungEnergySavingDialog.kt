/*
 * Shows an energy-saving message, with the app name inserted, in an alert dialog. The OK button
 * dismisses it, and a tap outside cancels it. A source string is set through newInstance, written
 * out in onSaveInstanceState and read back in onViewStateRestored.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SamsungEnergySavingDialog : Hilt_SamsungEnergySavingDialog() {
    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * Null or empty input to newInstance becomes DEFAULT_SOURCE.
     */
    private var source: String = DEFAULT_SOURCE

    companion object {
        private val TAG: String = SamsungEnergySavingDialog::class.java.simpleName
        private const val SOURCE = "source"
        private const val DEFAULT_SOURCE = "Unknown"

        fun newInstance(source: String?): SamsungEnergySavingDialog {
            val dialog = SamsungEnergySavingDialog()
            // Stored on the instance, not in arguments, so it survives recreation only through the
            // saved-state bundle.
            dialog.source = if (source.isNullOrEmpty()) DEFAULT_SOURCE else source
            return dialog
        }

        fun getTag(): String = TAG
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.AdsDialog)
        val inflater = layoutInflater
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.samsung_energy_saving_dialog, null)
        val label = view.findViewById<TextView>(R.id.message_label)
        label.text = getString(R.string.energy_saving_dialog_message, getString(R.string.app_name))
        builder.setView(view)

        view.findViewById<View>(R.id.ok).setOnClickListener {
            dismiss()
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SOURCE, source)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Keeps the current value when the bundle is null or has no SOURCE entry.
        source = savedInstanceState?.getString(SOURCE, source) ?: source
    }
}
