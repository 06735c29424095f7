/*
 * Loads one page of an author's books. When AbsNetworkLoader forces a load, executeNetworkRequest
 * starts the request with this loader as its callback, and onResponse or onFailure then delivers a
 * result or an error instance.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;

import retrofit2.b_2;

public class AuthorBooksLoader extends AbsNetworkLoader<BooksResponse> {

    private final int mPage;

    private final int mAuthorId;

    public AuthorBooksLoader(Context context, int page, final int authorId) {
        super(context, BooksResponse.class);
        mPage = page;
        mAuthorId = authorId;
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager api = ApiManager.getInstance();
        b_2<BooksResponse> request = api.getService().getAuthorBooks(mAuthorId, mPage);
        request.a(this);
    }
}
