/*
 * Turns a polled challenge result into either navigation or an error state on the login-code
 * screen. A completed challenge hands its site token to MainActivity as a route and then pops the
 * current screen. A pending or failed challenge shows a toast when needed and calls resetToExpired
 * on the fragment.
 */
package app.login

import android.widget.Toast
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.zenvivex.mirelia.ui.MainActivity

internal fun handleChallengeResult(challenge: AuthChallengeResponse.Challenge, fragment: LoginCodeFragment) {
    if (challenge.isCompleted) {
        val token = challenge.siteAuthToken
        // Null and an empty string both count as missing, so the fragment is reset rather than
        // routed with no token.
        if (token.isNullOrEmpty()) {
            fragment.context?.let {
                Toast.makeText(
                    it,
                    it.getString(R.string.auth_token_is_empty),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            fragment.resetToExpired()
            return
        }

        val redirectPath = "auth/siteToken/$token"
        val mainActivity = fragment.activity as? MainActivity ?: return
        // The pop happens only when routeTo reports true. An IllegalStateException from the pop is
        // swallowed, so the route still stands.
        if (mainActivity.routeTo(redirectPath, "login_code")) {
            try {
                mainActivity.supportFragmentManager.popBackStackImmediate()
            } catch (_: IllegalStateException) {
            }
        }
    } else {
        // A code equal to the fragment's stored challenge code means this result was already
        // handled, so neither the toast nor the reset is repeated.
        if (challenge.code == fragment.challenge?.code) {
            return
        }

        val error = when (challenge.code) {
            "challenge_not_found" -> fragment.getString(R.string.challenge_not_found)
            "challenge_expired" -> null
            else -> fragment.getString(R.string.unknown_error)
        }
        if (error != null) {
            fragment.context?.let {
                Toast.makeText(
                    it,
                    it.getString(R.string.failed_to_request_auth_code, error),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        fragment.resetToExpired()
    }
}
