package app.tasks

import androidx.appcompat.app.AppCompatActivity
import app.billing.PreferenceStore
import app.billing.SubscriptionUtils
import app.ui.fragment.ActionCallbacks

// The app's role: the yearly promo dialog's presenter (kind 20, built by SubscriptionUtils.showPromo).
// The library roles the optimizer merged in are in ActionHolderLibraryParts.kt, out of the build.
/**
 * One holder serves many unrelated roles: kind records which constructor built it, and the three
 * slots primary, secondary and tertiary hold different objects per kind. Only b, d, l and toString
 * switch on kind; other members assume the slots were filled by the matching constructor.
 */
class ActionHolder : ActionCallbacks {
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null

    /** Once the yearly promo dialog closes, the one-day offer follows. */
    override fun onDone() {
        when (kind) {
            20 -> {
                SubscriptionUtils.showOneDayOffer(
                    secondary as String,
                    tertiary as PreferenceStore,
                    primary as AppCompatActivity
                )
                return
            }
        }
    }

    override fun showOneDayOffer() {
        when (kind) {
            20 -> {
                SubscriptionUtils.showOneDayOffer(
                    secondary as String,
                    tertiary as PreferenceStore,
                    primary as AppCompatActivity
                )
                return
            }
        }
    }

    // The promo dialog reports only closing and declining.
    override fun onPrimaryAction() {}

    override fun onSecondaryAction() {}

    constructor(client: Any?, dispatcher: Any?, callback: Any?, unused: Boolean, kind: Int) {
        this.kind = kind
        secondary = client
        tertiary = dispatcher
        primary = callback
    }
}
