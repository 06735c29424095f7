/*
 * Keeps the list of downloaded books in memory as a process-wide singleton and mirrors every
 * change into local.json through one background thread. Adding moves a book to the front. Removing
 * or clearing also broadcasts a download cancel for each book, deletes its contents and resets its
 * state in BooksManager. update reloads the list from the file.
 */
package com.zenvivex.mirelia.infrastructure.mybooks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.storage.BooksManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadedBooksDataSource extends MyBooksDataSource {

    private static volatile DownloadedBooksDataSource INSTANCE;
    /**
     * One thread runs all file writes, so saves reach the disk in the order they were made.
     */
    private final ExecutorService mPoolExecutor = Executors.newSingleThreadExecutor();

    public static DownloadedBooksDataSource getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads from both creating one.
        DownloadedBooksDataSource localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (DownloadedBooksDataSource.class) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new DownloadedBooksDataSource();
                }
            }
        }
        return localInstance;
    }

    private DownloadedBooksDataSource() {

    }

    @Override
    public void add(Book book, Context context, BooksLoadedListener listener) {
        // Removing an equal entry first keeps the book from appearing twice; re-adding an existing
        // book just moves it to index 0.
        if (mBooks.contains(book)) {
            mBooks.remove(book);
        }
        mBooks.add(0, book);
        saveBooks(context);
    }

    @Override
    public void remove(Book book, Context context, BooksLoadedListener listener) {
        // The id is read up front because both the broadcast and the state reset use it.
        int bookId = book.getId();
        mBooks.remove(book);

        // Tells any receiver registered in this process for "dlmgr.cancel" which book id to
        // cancel.
        final Intent intent = new Intent("dlmgr.cancel");
        intent.putExtra("dlmgr.bookid", bookId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        book.removeContents(context);
        BooksManager.getInstance(context).setState(bookId, 0);
        saveBooks(context);
    }

    @Override
    public void clear(Context context) {
        for (Book book : mBooks) {
            int bookId = book.getId();

            final Intent intent = new Intent("dlmgr.cancel");
            intent.putExtra("dlmgr.bookid", bookId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            book.removeContents(context);
            BooksManager.getInstance(context).setState(bookId, 0);
        }
        mBooks.clear();
        saveBooks(context);
    }

    @Override
    public void update(Context context, BooksLoadedListener listener) {
        // The helper returns an empty list rather than failing when local.json is missing or
        // unreadable, so a bad file empties the in-memory list.
        List<Book> books = MyBooksHelper.getInstance().loadDownloadedBooks(context);
        if (books != null) {
            mBooks.clear();
            mBooks.addAll(books);
        }
        if (listener != null) {
            // The listener gets the shared list itself, so later changes here are visible through
            // it.
            listener.onBooksLoaded(mBooks);
        }
    }

    private void saveBooks(Context context) {
        final SaveBooksCacheRunnable runnable = new SaveBooksCacheRunnable(mBooks,
                MyBooksHelper.LOCAL_FILE_NAME, context);
        try {
            // A rejected task, for example after the executor shuts down, is dropped, leaving the
            // file behind the in-memory list until the next save.
            mPoolExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // DO NOTHING
        }
    }
}
