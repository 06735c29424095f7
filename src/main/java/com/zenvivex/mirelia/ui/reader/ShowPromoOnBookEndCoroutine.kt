/*
 * A suspend function that asks the fragment to show its end-of-book promo.
 */
package com.zenvivex.mirelia.ui.reader

import kotlinx.coroutines.CoroutineScope

internal class ShowPromoOnBookEndCoroutine(
   private val fragment: ReaderFragment,
) : suspend (CoroutineScope) -> Unit {

   override suspend fun invoke(scope: CoroutineScope) {
      fragment.showPromoOnBookEnd()
   }
}
