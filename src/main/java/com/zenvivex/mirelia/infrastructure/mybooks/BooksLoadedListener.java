/*
 * Callback through which the book data sources deliver their current list.
 */
package com.zenvivex.mirelia.infrastructure.mybooks;

import com.zenvivex.mirelia.infrastructure.models.Book;

import java.util.List;

public interface BooksLoadedListener {

    void onBooksLoaded(List<Book> books);
}
