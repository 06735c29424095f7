package com.zenvivex.mirelia.ui.reader

import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.CoroutineScope

internal class ProgressKeyCoroutine(
   private val fragment: ReaderFragment,
   private val book: Book,
) : suspend (CoroutineScope) -> Double {

   /**
    * A stored 250000 reads back as 0.25; the key is per book.
    */
   override suspend fun invoke(scope: CoroutineScope): Double {
      // Progress is stored as an integer scaled by one million.
      return fragment.readerProgressStorage.getInt("progress_" + book.id) / 1e6
   }
}
