/*
 * Requests the recent collections asynchronously with no parameters; the loader itself is passed
 * to enqueue as the Retrofit callback for the CollectionsResponse.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.CollectionsResponse;

public class RecentCollectionsLoader extends AbsNetworkLoader<CollectionsResponse> {

    public RecentCollectionsLoader(Context context) {
        super(context, CollectionsResponse.class);
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager.getInstance().getService().getRecentCollections().enqueue(this);
    }
}
