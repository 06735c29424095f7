package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.AuthorResponse;

import java.io.IOException;

import retrofit2.b_2;
import retrofit2.l;

/**
 * Loads one author synchronously on the loader thread. The result bundle holds the author under
 * "data", or a string resource id under "error_message", never message text.
 */
public class AuthorLoader extends AsyncTaskLoader<Bundle> {
    private Bundle mData;
    private final long mAuthorId;

    public AuthorLoader(Context context, long authorId) {
        super(context);
        mAuthorId = authorId;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Cached data is shown at once, and a reload still follows if content changed.
        if (mData != null) {
            deliverResult(mData);
        }

        // Has something interesting in the configuration changed since we last loaded?
        boolean configChange = takeContentChanged();

        // Do we need to load?
        if (configChange || mData == null) {
            forceLoad();
        }
    }

    @Override
    public Bundle loadInBackground() {
        // A new bundle is built on the worker thread and only stored in mData by deliverResult.
        Bundle data = new Bundle();

        try {
            ApiManager api = ApiManager.getInstance();
            b_2<AuthorResponse> call = api.getService().getAuthor(mAuthorId);
            l<AuthorResponse> response = call.a();
            AuthorResponse responseBody = response.b();

            if (responseBody != null && responseBody.isSuccess()) {
                data.putSerializable("data", responseBody.getAuthor());
            } else {
                // An unsuccessful or empty reply and an IOException give the same error id; other
                // exceptions are not caught here.
                data.putInt("error_message", R.string.stub_error_loading);
            }
        } catch (IOException e) {
            data.putInt("error_message", R.string.stub_error_loading);
        }

        return data;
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
                // The client gets a copy, so clearing mData on reset leaves its bundle intact.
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
        if (mData != null) {
            releaseData(mData);
            mData = null;
        }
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

    private void releaseData(Bundle data) {
        if (data != null) {
            data.clear();
        }
    }
}
