/*
 * Keeps an in-memory list of viewed books in step with the server's "history" playlist, through
 * one lazily created shared instance. add and remove send playlist calls. On success they call
 * update, which replaces the list with the server's copy and passes it to the listener. remove
 * takes the book out locally first and puts it back at its old position if the server does not
 * confirm. migrate merges books from an older local file into the list once and, when an access
 * token exists, re-sends them to the playlist and deletes the file.
 */
package com.zenvivex.mirelia.infrastructure.mybooks;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.PlaylistResponse;
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.utils.Utils;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewedBooksDataSource extends MyBooksDataSource {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ViewedBooksDataSource instance;
    /**
     * Set by migrate so legacy books are appended to the list only once per instance, even if
     * migrate runs again while the file still exists, for example when there is no token.
     */
    private boolean mLegacyBooksAdded;

    public static ViewedBooksDataSource getInstance() {
        if (instance == null) {
            synchronized (ViewedBooksDataSource.class) {
                if (instance == null) {
                    instance = new ViewedBooksDataSource();
                }
            }
        }
        return instance;
    }

    @Override
    public void add(final Book book, final Context context, final BooksLoadedListener listener) {
        // Without network the call ends here and the listener is never called.
        if (!Utils.isNetworkAvailable(false, context)) return;

        // With no token, a new user is requested and add is retried on success; on failure the
        // book is dropped without notice.
        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            User.getInstance(context).requestNewUser(success -> {
                if (success) {
                    add(book, context, listener);
                }
            }, context);
            return;
        }

        Call<RemoteResponse> call = ApiManager.getInstance().getService()
                .addToPlaylist(book.getId(), "history", "");
        call.enqueue(new Callback<RemoteResponse>() {
            @Override
            public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                if (response.isSuccessful()) {
                    RemoteResponse remoteResponse = response.body();
                    if (remoteResponse != null && remoteResponse.isSuccess()) {
                        // Success refetches the whole playlist instead of inserting locally, so
                        // the listener sees the server's order; on failure the listener is not
                        // called.
                        update(context, listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<RemoteResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void remove(final Book book, final Context context, final BooksLoadedListener listener) {
        if (!Utils.isNetworkAvailable(false, context)) return;

        // The position is taken before removal so a failed server call can restore the book in the
        // same place; -1 means it was absent and nothing is restored.
        final int index = mBooks.indexOf(book);
        mBooks.remove(book);
        // Without a token the local removal stands, no request is sent and the listener is not
        // called.
        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            return;
        }
        Call<RemoteResponse> call = ApiManager.getInstance().getService()
                .removeFromPlaylist(book.getId(), "history");
        call.enqueue(new Callback<RemoteResponse>() {
            @Override
            public void onResponse(Call<RemoteResponse> call,
                                   Response<RemoteResponse> response) {
                boolean success = false;
                if (response.isSuccessful()) {
                    RemoteResponse remoteResponse = response.body();
                    if (remoteResponse != null && remoteResponse.isSuccess()) {
                        update(context, listener);
                        success = true;
                    }
                }
                // Restores on HTTP error or a false success flag; e.g. a book removed from index 2
                // is re-inserted at 2 and the listener gets the list back.
                if (!success && index != -1) {
                    mBooks.add(index, book);
                    if (listener != null) listener.onBooksLoaded(mBooks);
                }
            }

            @Override
            public void onFailure(Call<RemoteResponse> call, Throwable t) {
                if (index != -1) {
                    mBooks.add(index, book);
                    if (listener != null) listener.onBooksLoaded(mBooks);
                }
            }
        });
    }

    @Override
    public void clear(Context context) {
        // Only the local list is emptied; the server playlist is unchanged.
        mBooks.clear();
    }

    @Override
    public void update(Context context, final BooksLoadedListener listener) {
        // No token means no request and no listener call.
        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            return;
        }
        Call<PlaylistResponse> call = ApiManager.getInstance().getService().getBooks("history");
        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call,
                                   Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse remoteResponse = response.body();
                    if (remoteResponse != null && remoteResponse.isSuccess()) {
                        List<Book> books = remoteResponse.getBooks();
                        // A null book list keeps the current contents, but the listener below is
                        // still notified.
                        if (books != null) {
                            mBooks.clear();
                            mBooks.addAll(books);
                        }
                    }
                }
                // Reached on every response, so the listener always gets the current list,
                // refreshed or not.
                if (listener != null) listener.onBooksLoaded(mBooks);
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if (listener != null) listener.onBooksLoaded(mBooks);
            }
        });
    }

    public void migrate(Context context) {
        // Read on every call; only the flag below stops a second merge into the list.
        List<Book> books = MyBooksHelper.getInstance().loadViewedBooks(context);
        if (!mLegacyBooksAdded) {
            mBooks.addAll(books);
            mLegacyBooksAdded = true;
        }

        if (TextUtils.isEmpty(User.getInstance(context).getAccessToken())) {
            return;
        }

        if (books.size() > 0) {
            // Reverses only the loaded copy before sending; each add is a separate request whose
            // result is ignored.
            Collections.reverse(books);
            for (Book book : books) {
                ApiManager.getInstance().getService().addToPlaylist(book.getId(), "history", "")
                        .enqueue(new Callback<RemoteResponse>() {
                    @Override
                    public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<RemoteResponse> call, Throwable t) {

                    }
                });
            }
        }
        // Reached only with a token, and runs right after the requests are queued, without waiting
        // for their results.
        MyBooksHelper.getInstance().removeFile("viewed.json", context);
    }
}
