/*
 * Reports a failed login-code request. It reads an HTTP error body as a Challenge to pick a
 * message, toasts that message, hides the progress bar and pops the current screen.
 */
package app.login

import android.view.View
import android.widget.Toast
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.HttpException

internal fun requestError(throwable: Throwable, fragment: LoginCodeFragment) {
    // Non-HTTP errors and bodies that Gson cannot parse give null, which falls through to the
    // throwable's own message.
    val error = (throwable as? HttpException)?.let {
        val erBody = it.response()?.errorBody()?.string()
        try {
            Gson().fromJson(erBody, AuthChallengeResponse.Challenge::class.java)
        } catch (_: JsonParseException) {
            null
        }
    }

    val errorString = when (error?.code) {
        "user_not_found" -> fragment.getString(R.string.user_not_found)
        "mail_error" -> fragment.getString(R.string.failed_to_send_email)
        else -> throwable.localizedMessage ?: fragment.getString(R.string.unknown_error)
    }

    if (fragment.activity != null) {
        Toast.makeText(
            fragment.activity,
            fragment.getString(R.string.failed_to_request_auth_code, errorString),
            Toast.LENGTH_SHORT,
        ).show()
    }

    fragment.binding?.let { it.progressBar.visibility = View.GONE }

    // An IllegalStateException from the pop is ignored, so the error path ends quietly.
    try {
        fragment.activity?.supportFragmentManager?.popBackStackImmediate()
    } catch (_: IllegalStateException) {
    }
}
