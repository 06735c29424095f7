/*
 * Runs the success callback when the token check passed; otherwise the reader exits with a
 * failed-ad-token message.
 */
package com.zenvivex.mirelia.ui.reader

import com.zenvivex.mirelia.R

class AdTokenCheckCoroutine(
    private val success: Boolean,
    private val onSuccess: () -> Unit,
    private val activity: ReaderActivity,
) {
    operator fun invoke() {
        if (success) {
            onSuccess()
        } else {
            activity.exitReader(R.string.failed_to_get_ad_token)
        }
    }
}
