package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads results page by page, one page per forceLoad. mCurrentPage is -1 before the first page.
 * Subclasses must set mTotalObjects, or paging stops after page 0.
 */
abstract class AbsPagingLoader extends AsyncTaskLoader<Bundle> {
    int mCurrentPage;
    int mTotalObjects;
    int mItemsPerPage = 20;
    Bundle mData;
    boolean mLoading;

    AbsPagingLoader(Context context) {
        super(context);
        resetFields();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Do we need to load?
        if (takeContentChanged() || mData == null) {
            // If the data has changed or we don't have the data yet, start loading.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(Bundle bundle) {
        super.onCanceled(bundle);

        // Release the data
        releaseData(bundle);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Clear previous data
        if (mData != null) {
            releaseData(mData);
            mData = null;
        }

        // Back to page -1, so the next load starts from the first page; mItemsPerPage keeps its
        // value.
        resetFields();
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Bundle data) {
        mLoading = false;

        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseData(data);
            return;
        }
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            if (mData != null) {
                // The client gets a shallow copy, so clearing mData later does not empty the
                // bundle it holds.
                super.deliverResult(new Bundle(mData));
            } else {
                super.deliverResult(null);
            }
        }
    }

    @Override
    public void forceLoad() {
        // The first call always goes through. Later calls are ignored while a page is loading or
        // when no pages are left.
        if (mCurrentPage != -1 && (mLoading || !hasMoreResults())) {
            return;
        }
        // -1 becomes 0 on the first load.
        mCurrentPage++;
        super.forceLoad();
    }

    protected void resetFields() {
        mCurrentPage = -1;
        mTotalObjects = 0;
    }

    private void releaseData(Bundle data) {
        if (data != null) {
            data.clear();
        }
    }

    private boolean hasMoreResults() {
        // Example: page 1 with 20 per page and 45 objects gives 40 < 45, so page 2 follows. At
        // page 2, 60 < 45 is false and loading stops.
        return ((mCurrentPage + 1) * mItemsPerPage) < mTotalObjects;
    }
}
