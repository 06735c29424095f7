/*
 * Fetches one page of books for a single genre by blocking on the call inside loadInBackground. It
 * returns either the book list or an error string id in a Bundle, and updates the paging fields
 * inherited from the base loader.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;

import java.io.IOException;
import java.io.Serializable;

import retrofit2.Response;

public class GenreLoader extends AbsPagingLoader {

    private final long mGenreId;

    public GenreLoader(Context context, long genreId) {
        super(context);
        mGenreId = genreId;
    }

    @Override
    public Bundle loadInBackground() {
        mLoading = true;
        // The keys "data" and "error_message" are exclusive: every path below puts exactly one of
        // them into the result.
        Bundle mData = new Bundle();
        try {
            final Response<BooksResponse> response = ApiManager.getInstance().getService()
                    .getBooksForGenre(mGenreId, mCurrentPage, mItemsPerPage)
                    .execute();

            // Retrofit leaves the body null for a non-2xx reply, so HTTP errors also land in the
            // error branch.
            final BooksResponse booksResponse = response.body();
            if (booksResponse != null && booksResponse.isSuccess()) {
                // mCurrentPage takes the page the server reports, not the one that was requested.
                mCurrentPage = booksResponse.getPaging().getPage();
                mTotalObjects = booksResponse.getPaging().getCountAll();
                mData.putSerializable("data", (Serializable) booksResponse.getBooks());
            } else {
                mData.putInt("error_message", R.string.stub_error_loading);
            }

        } catch (IOException e) {
            mData.putInt("error_message", R.string.stub_error_loading);
        }

        return mData;
    }

}
