/*
 * Loads one page of books in a collection. executeNetworkRequest starts getBooksInCollection with
 * the stored collection id and page, and this loader, as AbsNetworkLoader's callback, delivers the
 * response or an error instance.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;

import retrofit2.b_2;

public class CollectionBooksLoader extends AbsNetworkLoader<BooksResponse> {

    private final int mPage;
    private final int mCollectionId;

    public CollectionBooksLoader(Context context, int page, final int collectionId) {
        super(context, BooksResponse.class);
        mPage = page;
        mCollectionId = collectionId;
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager api = ApiManager.getInstance();
        b_2<BooksResponse> request = api.getService().getBooksInCollection(mCollectionId, mPage);
        request.a(this);
    }
}
