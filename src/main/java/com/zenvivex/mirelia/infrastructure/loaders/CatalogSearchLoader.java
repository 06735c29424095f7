/*
 * Runs a catalog search on the loader's background thread, asking the API in turn for books,
 * authors and readers that match mSearchQuery, which forceLoad(String) in AbsSearchLoader sets.
 * The results go into one Bundle under "data", "data_extra_authors" and "data_extra_readers".
 * AbsSearchLoader's deliverResult then stores that Bundle and passes a copy to the client.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;
import com.zenvivex.mirelia.infrastructure.models.SearchAuthorsResponse;
import com.zenvivex.mirelia.infrastructure.utils.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.b_2;
import retrofit2.l;

public class CatalogSearchLoader extends AbsSearchLoader {

    public CatalogSearchLoader(Context context) {
        super(context);
    }

    @Override
    public Bundle loadInBackground() {
        // This local Bundle hides the inherited field; the field is set only when deliverResult
        // receives the returned Bundle.
        Bundle mData = new Bundle();

        try {
            // A null or empty query makes no requests and returns three empty lists.
            if (!TextUtils.isEmpty(mSearchQuery)) {
                ApiManager api = ApiManager.getInstance();

                // Load books
                b_2<BooksResponse> booksCall = api.getService().searchBooks(mSearchQuery);
                l<BooksResponse> booksResponse = booksCall.a();
                BooksResponse booksResponseBody = booksResponse.b();

                if (booksResponseBody != null && booksResponseBody.isSuccess()) {
                    mData.putSerializable("data", (Serializable) booksResponseBody.getBooks());
                }

                // Load authors
                b_2<SearchAuthorsResponse> authorsCall = api.getService().searchAuthors(mSearchQuery);
                l<SearchAuthorsResponse> authorsResponse = authorsCall.a();
                SearchAuthorsResponse authorsResponseBody = authorsResponse.b();

                if (authorsResponseBody != null && authorsResponseBody.isSuccess()) {
                    mData.putSerializable("data_extra_authors", (Serializable) authorsResponseBody.getAuthors());
                }

                // Load readers
                b_2<SearchAuthorsResponse> readersCall = api.getService().searchReaders(mSearchQuery);
                l<SearchAuthorsResponse> readersResponse = readersCall.a();
                SearchAuthorsResponse readersResponseBody = readersResponse.b();

                if (readersResponseBody != null && readersResponseBody.isSuccess()) {
                    mData.putSerializable("data_extra_readers", (Serializable) readersResponseBody.getAuthors());
                }
            } else {
                // Return empty lists
                mData.putSerializable("data", new ArrayList<>());
                mData.putSerializable("data_extra_authors", new ArrayList<>());
                mData.putSerializable("data_extra_readers", new ArrayList<>());
            }
        } catch (IOException e) {
            Logger.errorLog(this, e.toString());
        }

        return mData;
    }
}
