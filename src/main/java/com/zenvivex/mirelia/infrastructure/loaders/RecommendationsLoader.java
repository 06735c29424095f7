/*
 * Requests recommendations for the book whose id is fixed at construction; the loader itself is
 * passed to enqueue as the Retrofit callback for the books response.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;

public class RecommendationsLoader extends AbsNetworkLoader<BooksResponse> {

    private final long mBookId;

    public RecommendationsLoader(Context context, long bookId) {
        super(context, BooksResponse.class);
        mBookId = bookId;
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager.getInstance().getService().getRecommendationsForBook(mBookId).enqueue(this);
    }
}
