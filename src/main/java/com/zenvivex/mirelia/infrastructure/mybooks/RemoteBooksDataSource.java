/*
 * Keeps the user's server-side books as one singleton list built from two chained requests.
 * Purchased books replace the list, then the "listened" playlist is appended and the list passes
 * through Utils.removeDuplicates before the listener is called. Adding and removing work on the
 * "listened" playlist and need a network connection. A removal applies locally at once and is
 * undone if the server does not confirm it. migrate uploads the books from cloud.json and deletes
 * the file only after every book is accepted.
 */
package com.zenvivex.mirelia.infrastructure.mybooks;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.PlaylistResponse;
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse;
import com.zenvivex.mirelia.infrastructure.models.SalesResponse;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class RemoteBooksDataSource extends MyBooksDataSource {

    private static volatile RemoteBooksDataSource INSTANCE;
    /**
     * Makes migrate add the legacy file's books to the in-memory list only once per instance;
     * later calls still retry the uploads.
     */
    private boolean mLegacyBooksAdded;

    public static RemoteBooksDataSource getInstance() {
        RemoteBooksDataSource localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (RemoteBooksDataSource.class) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new RemoteBooksDataSource();
                }
            }
        }
        return localInstance;
    }

    @Override
    public void add(Book book, Context context, final BooksLoadedListener listener) {
        // Without a network connection the call does nothing: no request is sent and no listener
        // is called.
        if (!Utils.isNetworkAvailable(false, context)) {
            return;
        }
        // Without an access token a new user is registered first, then the book is added
        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            // Registration is asynchronous; on success add runs again, now with a token, and on
            // failure the book is not added.
            User.getInstance(context).requestNewUser(success -> {
                if (success) {
                    add(book, context, listener);
                }
            }, context);
            return;
        }
        // The local list is not changed here; the book only appears after loadListenedBooks
        // reloads the playlist, and a failed add reports nothing.
        ApiManager.getInstance().getService().addToPlaylist(book.getId(), "listened", "")
                .enqueue(new Callback<RemoteResponse>() {
                    @Override
                    public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        RemoteResponse playlistResponse = response.body();
                        if (playlistResponse == null || !playlistResponse.isSuccess()) {
                            return;
                        }
                        loadListenedBooks(listener);
                    }

                    @Override
                    public void onFailure(Call<RemoteResponse> call, Throwable e) {
                        // DO NOTHING
                    }
                });
    }

    @Override
    public void remove(final Book book, Context context, final BooksLoadedListener listener) {
        if (!Utils.isNetworkAvailable(false, context)) {
            return;
        }

        // The position is saved before removal so a failed request can put the book back where it
        // was; -1 means it was not in the list and nothing is restored.
        final int index = mBooks.indexOf(book);
        // The local removal happens before the token check, so without a token the book leaves
        // memory but no request is sent.
        mBooks.remove(book);

        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            return;
        }
        ApiManager.getInstance().getService().removeFromPlaylist(book.getId(), "listened")
                .enqueue(new Callback<RemoteResponse>() {
                    @Override
                    public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                        boolean success = false;
                        if (response.isSuccessful()) {
                            RemoteResponse playlistResponse = response.body();
                            if (playlistResponse != null && playlistResponse.isSuccess()) {
                                loadListenedBooks(listener);
                                success = true;
                            }
                        }
                        // Example: a book at index 2 of five is removed, the server rejects the
                        // request, and the book returns to index 2 before the listener is told.
                        if (!success && index != -1) {
                            // adding book back to its location
                            mBooks.add(index, book);
                            if (listener != null) {
                                listener.onBooksLoaded(mBooks);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RemoteResponse> call, Throwable e) {
                        if (index != -1) {
                            mBooks.add(index, book);
                            if (listener != null) {
                                listener.onBooksLoaded(mBooks);
                            }
                        }
                    }
                });
    }

    @Override
    public void clear(Context context) {
        // Only the in-memory list is emptied; nothing is sent to the server.
        mBooks.clear();
    }

    @Override
    public void update(Context context, BooksLoadedListener listener) {
        // The two requests are chained, so purchased books are in place before the listened ones
        // are appended.
        loadPurchasedBooks(listener);
    }

    private void loadPurchasedBooks(final BooksLoadedListener listener) {
        ApiManager.getInstance().getService().getPurchasedBooks()
                .enqueue(new Callback<SalesResponse>() {
                    @Override
                    public void onResponse(Call<SalesResponse> call, Response<SalesResponse> response) {
                        if (response.isSuccessful()) {
                            SalesResponse salesResponse = response.body();
                            if (salesResponse != null && salesResponse.isSuccess()) {
                                List<Book> books = salesResponse.getBooks();
                                if (books != null) {
                                    mBooks.clear();
                                    mBooks.addAll(books);
                                }
                            }
                        }
                        // Runs on success and on error alike, so the listener is still reached
                        // when the purchases request fails.
                        loadListenedBooks(listener);
                    }

                    @Override
                    public void onFailure(Call<SalesResponse> call, Throwable e) {
                        loadListenedBooks(listener);
                    }
                });
    }

    private void loadListenedBooks(final BooksLoadedListener listener) {
        ApiManager.getInstance().getService().getBooks("listened")
                .enqueue(new Callback<PlaylistResponse>() {
                    @Override
                    public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                        if (response.isSuccessful()) {
                            PlaylistResponse playlistResponse = response.body();
                            if (playlistResponse != null && playlistResponse.isSuccess()) {
                                List<Book> books = playlistResponse.getBooks();
                                if (books != null) {
                                    // Appends rather than replaces, because the list may already
                                    // hold the purchased books.
                                    mBooks.addAll(books);
                                }
                            }
                        }
                        // Runs whether or not the playlist reply succeeded, just before the
                        // listener is called.
                        Utils.removeDuplicates(mBooks);
                        if (listener != null) {
                            listener.onBooksLoaded(mBooks);
                        }
                    }

                    @Override
                    public void onFailure(Call<PlaylistResponse> call, Throwable e) {
                        // On failure the listener still gets the list as it stands, for example
                        // only the purchased books.
                        if (listener != null) {
                            listener.onBooksLoaded(mBooks);
                        }
                    }
                });
    }

    public void migrate(Context context) {
        // Read on every call, even after the flag is set, because the uploads below run each time.
        List<Book> migratedBooks = MyBooksHelper.getInstance().loadListenedBooks(context);
        if (!mLegacyBooksAdded) {
            mBooks.addAll(migratedBooks);
            mLegacyBooksAdded = true;
        }
        // Without an access token nothing is uploaded and cloud.json stays on disk.
        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            return;
        }

        // Adding books to the cloud list; the file is deleted only once every book is accepted.
        int migratedBooksCount = migratedBooks.size();
        if (migratedBooksCount > 0) {
            // Reversing happens after addAll, so only the upload order changes: requests are
            // enqueued from the last stored book to the first.
            Collections.reverse(migratedBooks);
            // Counts books still waiting for a confirmed add; only successful replies decrement
            // it.
            final AtomicInteger pending = new AtomicInteger(migratedBooksCount);
            for (Book book : migratedBooks) {
                ApiManager.getInstance().getService().addToPlaylist(book.getId(), "listened", "")
                        .enqueue(new Callback<RemoteResponse>() {
                            @Override
                            public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                RemoteResponse playlistResponse = response.body();
                                if (playlistResponse == null || !playlistResponse.isSuccess()) {
                                    return;
                                }
                                // Example: of three books, two are accepted and one fails, so the
                                // count stays at 1, cloud.json is kept, and the next migrate
                                // retries all three.
                                if (pending.decrementAndGet() == 0) {
                                    // deleting 'cloud.json' file
                                    MyBooksHelper.getInstance().removeFile(MyBooksHelper.CLOUD_FILE_NAME, context);
                                }
                            }

                            @Override
                            public void onFailure(Call<RemoteResponse> call, Throwable e) {
                                // do nothing
                            }
                        });
            }
        }

        // An empty or missing cloud.json leaves nothing to upload, so the file is deleted at once.
        if (migratedBooksCount == 0) {
            // deleting 'cloud.json' file
            MyBooksHelper.getInstance().removeFile(MyBooksHelper.CLOUD_FILE_NAME, context);
        }

    }

}
