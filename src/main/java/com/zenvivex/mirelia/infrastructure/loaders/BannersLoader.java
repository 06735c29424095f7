/*
 * Loads the banner list. AbsNetworkLoader runs executeNetworkRequest on a forced load and, as the
 * request's callback, delivers the response or an error instance.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.BannersResponse;

import retrofit2.b_2;

public class BannersLoader extends AbsNetworkLoader<BannersResponse> {

    public BannersLoader(Context context) {
        super(context, BannersResponse.class);
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager api = ApiManager.getInstance();
        b_2<BannersResponse> request = api.getService().getBanners();
        request.a(this);
    }
}
