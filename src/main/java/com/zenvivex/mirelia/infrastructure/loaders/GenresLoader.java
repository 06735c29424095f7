/*
 * Loads the genre list with one blocking request per load. It returns the genres or an error
 * string id in a Bundle, and records the server's paging values in the inherited fields.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.GenresResponse;

import java.io.IOException;
import java.io.Serializable;

import retrofit2.Response;

public class GenresLoader extends AbsPagingLoader {

    /**
     * Sent as the page size, so up to 999 genres arrive in a single page.
     */
    private static final int GENRES_PER_PAGE = 999;

    public GenresLoader(Context context) {
        super(context);
        // Assigned after super(context), so it overrides whatever page size the base constructor
        // sets.
        mItemsPerPage = GENRES_PER_PAGE;
    }

    @Override
    public Bundle loadInBackground() {
        mLoading = true;
        Bundle mData = new Bundle();

        try {

            final Response<GenresResponse> response = ApiManager.getInstance().getService()
                    .getGenres(mCurrentPage, mItemsPerPage).execute();

            final GenresResponse genresResponse = response.body();
            if (genresResponse != null && genresResponse.isSuccess()) {
                mCurrentPage = genresResponse.getPaging().getPage();
                mTotalObjects = genresResponse.getPaging().getCountAll();
                mData.putSerializable("data", (Serializable) genresResponse.getGenres());
            } else {
                mData.putInt("error_message", R.string.stub_error_loading);
            }

        } catch (IOException e) {
            // An I/O failure, such as no connection, yields the same error id as a rejected reply.
            mData.putInt("error_message", R.string.stub_error_loading);
        }

        return mData;
    }
}
