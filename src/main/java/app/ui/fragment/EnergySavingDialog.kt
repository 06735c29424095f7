/*
 * Shows a one-button notice about energy saving as an alert dialog, with the app name filled into
 * the message. create stores a caller-supplied source label, which survives recreation through the
 * saved state bundle.
 */
package app.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvivex.mirelia.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EnergySavingDialog : HiltBaseFragmentE() {
    private var source: String = "Unknown"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.AdsDialog)

        val messageView =
            layoutInflater.inflate(R.layout.samsung_energy_saving_dialog, null).apply {
                // The !! calls throw if the layout lacks message_label or ok.
                findViewById<TextView>(R.id.message_label)!!.text =
                    getString(R.string.energy_saving_dialog_message, getString(R.string.app_name))
                findViewById<View>(R.id.ok)!!.setOnClickListener { this@EnergySavingDialog.dismiss() }
            }

        builder.setView(messageView)
        val dialog: Dialog = builder.create()

        // Taps outside the dialog also close it, besides the ok button.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("source", source)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Without a bundle or a stored key the current value is kept.
        source = savedInstanceState?.getString("source", source) ?: source
    }

    companion object Factory {
        val TAG: String = EnergySavingDialog::class.java.simpleName

        fun create(source: String): EnergySavingDialog {
            return EnergySavingDialog().apply {
                // An empty source is stored as Unknown, the same default the field starts with.
                this.source = if (source.isEmpty()) "Unknown" else source
            }
        }

        fun newInstance(source: String): EnergySavingDialog = create(source)
    }
}
