/*
 * Applies the response of a login-code request. A successful response with a challenge is stored
 * on the fragment and starts the countdown. Otherwise a toast names the error and the screen is
 * popped.
 */
package app.login

import android.view.View
import android.widget.Toast
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse

internal fun requestLoginCode(requestLoginResponse: AuthChallengeResponse, fragment: LoginCodeFragment) {
    requestLoginResponse.takeIf { it.isSuccess }?.challenge
            ?.let {
                fragment.challenge = it
                fragment.showCountdown()
            }
            ?: run {
                val error = when (requestLoginResponse.challenge?.code) {
                    "user_not_found" -> fragment.getString(R.string.user_not_found)
                    "mail_error" -> fragment.getString(R.string.failed_to_send_email)
                    else -> fragment.getString(R.string.unknown_error)
                }
                Toast.makeText(
                    fragment.context,
                    error,
                    Toast.LENGTH_SHORT,
                ).show()
                fragment.activity?.supportFragmentManager?.popBackStackImmediate()
            }

    // The progress bar is hidden after either branch.
    fragment.binding?.let { it.progressBar.visibility = View.GONE }
}
