/*
 * Handles taps in the profile screen's dialogs, with the action number fixed at construction
 * choosing the behavior. Action 0 treats the tapped row as a language choice: it stores the choice
 * through the fragment's prefUtils and switches the app locale through AppCompatDelegate. Action 1
 * resets purchases while keeping tokens, and any other action resets them fully.
 */
package app.login

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.Locale

class DialogClickListener(
    private val fragment: ProfileFragment,
    private val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                val key = stringPreferencesKey("app_language")
                val fragment = fragment
                // The row index maps to a tag, so which = 2 gives "ru". Row 0 and any index past 4
                // give null.
                val language = when (which) {
                    1 -> "en"
                    2 -> "ru"
                    3 -> "de"
                    4 -> "uk"
                    else -> null
                }
                fragment.prefUtils.setValue(key, language)
                val appLocale: LocaleListCompat = if (language == null) {
                    // A null language becomes an empty locale list, which makes AppCompat fall
                    // back to the system locales.
                    LocaleListCompat.forLanguageTags(null)
                } else {
                    val locale = when (language) {
                        "en" -> Locale.ENGLISH
                        "de" -> Locale.GERMANY
                        "ru" -> Locale.forLanguageTag("ru")
                        "uk" -> Locale.forLanguageTag("uk")
                        else -> null
                    }
                    // The tag can carry a region: "de" maps to Locale.GERMANY, whose tag is
                    // "de-DE".
                    LocaleListCompat.forLanguageTags(locale?.toLanguageTag())
                }
                AppCompatDelegate.setApplicationLocales(appLocale)
            }
            1 -> fragment.resetPurchases(keepTokens = true)
            else -> fragment.resetPurchases(keepTokens = false)
        }
    }
}
