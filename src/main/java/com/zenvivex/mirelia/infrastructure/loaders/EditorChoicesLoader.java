/*
 * Requests one page of editors' choice books asynchronously. The page set at construction stays
 * fixed, and the loader itself is handed to enqueue as the Retrofit callback for the response.
 */
package com.zenvivex.mirelia.infrastructure.loaders;

import android.content.Context;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.EditorsChoiceResponse;

public class EditorChoicesLoader extends AbsNetworkLoader<EditorsChoiceResponse> {

    private final int mPage;

    public EditorChoicesLoader(Context context, int page) {
        super(context, EditorsChoiceResponse.class);
        mPage = page;
    }

    @Override
    protected void executeNetworkRequest() {
        ApiManager.getInstance().getService().getEditorsChoice(mPage).enqueue(this);
    }
}
