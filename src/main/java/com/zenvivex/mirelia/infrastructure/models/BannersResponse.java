/*
 * Response model that adds the "banners" list to what RemoteResponse provides, including
 * isSuccess.
 */
package com.zenvivex.mirelia.infrastructure.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BannersResponse extends RemoteResponse {

    private static final long serialVersionUID = 86439835756408362L;

    @SerializedName("banners")
    private List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

}
