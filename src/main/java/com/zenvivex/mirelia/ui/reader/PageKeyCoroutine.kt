/*
 * Reads a book's saved page from reader progress storage, under the key "page_" plus the book id,
 * e.g. "page_42".
 */
package com.zenvivex.mirelia.ui.reader

import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.CoroutineScope

internal class PageKeyCoroutine(
   private val fragment: ReaderFragment,
   private val book: Book,
) : suspend (CoroutineScope) -> Int {

   override suspend fun invoke(scope: CoroutineScope): Int {
      return fragment.readerProgressStorage.getInt("page_" + book.id)
   }
}
