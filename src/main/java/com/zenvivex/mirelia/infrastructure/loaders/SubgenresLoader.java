/*
 * Loads the subgenres of one genre page by page and keeps every page received in mGenreList. As a
 * result, each successful result carries the whole list so far rather than only the newest page.
 * Loading page 0 starts the list over, and resetFields empties it together with the inherited
 * paging state.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.Genre;
import com.zenvivex.mirelia.infrastructure.models.GenresResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SubgenresLoader extends AbsPagingLoader {

    private static final int ITEMS_PER_PAGE = 1024;

    private final long mGenreId;
    /**
     * Accumulates genres across pages; it is emptied when page 0 loads or when the fields are
     * reset.
     */
    private final List<Genre> mGenreList;

    public SubgenresLoader(Context context, long genreId) {
        super(context);
        mGenreId = genreId;
        mGenreList = new ArrayList<>();
        mItemsPerPage = ITEMS_PER_PAGE;
    }

    @Override
    public Bundle loadInBackground() {
        mLoading = true;
        Bundle mData = new Bundle();
        try {
            final Response<GenresResponse> response = ApiManager.getInstance().getService()
                    .getSubGenres(mGenreId, mCurrentPage, mItemsPerPage).execute();

            final GenresResponse genresResponse = response.body();
            if (genresResponse != null && genresResponse.isSuccess()) {
                // Checked before mCurrentPage is overwritten below, so it tests the page that was
                // requested.
                if (mCurrentPage == 0) {
                    // first page replaces previously loaded data
                    mGenreList.clear();
                }
                mCurrentPage = genresResponse.getPaging().getPage();
                mTotalObjects = genresResponse.getPaging().getCountAll();
                // Example: page 0 brings 1024 genres and the next page brings 300, so the second
                // result holds 1324.
                mGenreList.addAll(genresResponse.getGenres());
                mData.putSerializable("data", (Serializable) mGenreList);
            } else {
                mData.putInt("error_message", R.string.stub_error_loading);
            }
        } catch (IOException e) {
            mData.putInt("error_message", R.string.stub_error_loading);
        }
        return mData;
    }

    @Override
    protected void resetFields() {
        super.resetFields();
        // mGenreList is null until the constructor body assigns it, so a call made before then is
        // skipped here.
        if (mGenreList != null) {
            mGenreList.clear();
        }
    }

}
