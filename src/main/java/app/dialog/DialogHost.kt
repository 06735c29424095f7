package app.dialog

import android.app.Activity

/**
 * What DialogClickListener's kind 0 closes: the activity that shows the dialog.
 */
interface DialogHost {
    val activity: Activity
}
