/*
 * Loads the collection list. executeNetworkRequest starts getCollections with this loader as the
 * callback, so AbsNetworkLoader's onResponse or onFailure delivers the result.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.CollectionsResponse;

import retrofit2.b_2;

public class CollectionsLoader extends AbsNetworkLoader<CollectionsResponse> {

    public CollectionsLoader(Context context) {
        super(context, CollectionsResponse.class);
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager api = ApiManager.getInstance();
        b_2<CollectionsResponse> request = api.getService().getCollections();
        request.a(this);
    }
}
