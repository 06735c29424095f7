package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse;

import retrofit2.b_2;
import retrofit2.d_2;
import retrofit2.l;

/**
 * Runs one asynchronous call and delivers its response object. T needs a public no-arg constructor
 * so failures can be delivered as an error instance instead of null.
 */
abstract class AbsNetworkLoader<T extends RemoteResponse> extends Loader<T>
        implements d_2<T> {

    private T mData;
    private final Class<T> mCls;

    AbsNetworkLoader(Context context, Class<T> cls) {
        super(context);
        mCls = cls;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Has something interesting in the configuration changed since we last loaded?
        boolean configChange = takeContentChanged();

        // Do we need to load?
        if (configChange || mData == null) {
            // If the data has changed or we don't have the data yet, start loading.
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // Subclasses start the call with this loader as callback; results come back through
        // onResponse or onFailure.
        executeNetworkRequest();
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            return;
        }

        // Kept even while stopped, so a later start finds data and skips reloading.
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(mData);
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Cleared so the next start loads again.
        mData = null;
    }

    @Override
    public void onResponse(b_2<T> call, l<T> response) {
        // Late callbacks for an abandoned loader are dropped.
        if (isAbandoned()) {
            return;
        }
        T data;
        if (response.a()) {
            data = response.b();
        } else {
            // An unsuccessful reply becomes an error instance with a generic message.
            data = instantiateWithError(getContext()
                            .getString(R.string.stub_unknown_network_error));
        }
        deliverResult(data);
    }

    @Override
    public void onFailure(b_2<T> call, Throwable t) {
        if (isAbandoned()) {
            return;
        }
        String message = t.getLocalizedMessage();
        T data = instantiateWithError(TextUtils.isEmpty(message)
                ? getContext().getString(R.string.stub_unknown_network_error) : message);
        deliverResult(data);
    }

    private T instantiateWithError(String message) {
        T data;
        try {
            data = mCls.newInstance();
        } catch (Throwable th) {
            // Reached when T is abstract or lacks an accessible no-arg constructor.
            throw new RuntimeException("Unknown error - Instantiation failed: " + mCls.getSimpleName());
        }
        data.setError(message);
        return data;
    }

    protected abstract void executeNetworkRequest();
}
