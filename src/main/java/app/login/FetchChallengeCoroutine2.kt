/*
 * Runs the challenge request on the IO dispatcher and shares one Deferred through fragment.scope,
 * so overlapping calls await the same request. The result is then handled on the main thread.
 */
package app.login

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun fetchChallengeCoroutine2(fragment: LoginCodeFragment) {
    // Reuse the running request if there is one
    val job = if (fragment.scope == null || fragment.scope!!.isActive == false) {
        fragment.lifecycleScope.async(Dispatchers.IO) {
            fragment.requestChallenge()
        }.also {
            fragment.scope = it
        }
    } else {
        fragment.scope!!
    }

    // A null challenge ends here with no UI change.
    val challenge = job.await() ?: return
    withContext(Dispatchers.Main) {
        handleChallengeResult(challenge, fragment)
    }
}
