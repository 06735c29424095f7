/*
 * Handles the result of an ad-token request in a coroutine. On success it runs the given callback;
 * otherwise it exits the reader with the token-failure message.
 */
package com.zenvivex.mirelia.ui.reader

import com.zenvivex.mirelia.R
import kotlinx.coroutines.CoroutineScope

internal class TokenCallbackCoroutine(
   private val success: Boolean,
   private val onSuccess: () -> Unit,
   private val fragment: ReaderFragment,
) : suspend (CoroutineScope) -> Unit {

   override suspend fun invoke(scope: CoroutineScope) {
      if (success) {
         onSuccess()
      } else {
         fragment.exitReader(R.string.failed_to_get_ad_token)
      }
   }
}
