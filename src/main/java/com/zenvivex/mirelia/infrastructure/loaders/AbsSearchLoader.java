package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads only when forceLoad(query) is called; starting the loader just redelivers the last result.
 */
public abstract class AbsSearchLoader extends AsyncTaskLoader<Bundle> {

    Bundle mData;

    String mSearchQuery;

    AbsSearchLoader(Context context) {
        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // No load is started here, even when there is no data.
        if (mData != null) {
            // If we already have the data, deliver it.
            deliverResult(mData);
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
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Bundle data) {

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
                // A copy is passed so releaseData on mData does not clear the client's bundle.
                super.deliverResult(new Bundle(mData));
            } else {
                super.deliverResult(null);
            }
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Release the data
        releaseData(mData);
        mData = null;
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(Bundle data) {
        super.onCanceled(data);

        // Release the data
        releaseData(data);
    }

    /**
     * Clears the previous result before loading, so an old query's data is never delivered for the
     * new one. mSearchQuery is read by loadInBackground on the worker thread.
     */
    public void forceLoad(String query) {
        mSearchQuery = query;
        releaseData(mData);
        mData = null;
        super.forceLoad();
    }

    private void releaseData(Bundle data) {
        if (data != null) {
            data.clear();
        }
    }
}
