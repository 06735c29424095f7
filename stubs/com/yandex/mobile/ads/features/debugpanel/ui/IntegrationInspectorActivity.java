// Stand-in for Yandex mobile ads' integration inspector screen (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it: its close button finishes it.
package com.yandex.mobile.ads.features.debugpanel.ui;

import android.app.Activity;
import android.view.View;

public class IntegrationInspectorActivity extends Activity {
    public static void d(IntegrationInspectorActivity activity, View view) {
        activity.finish();
    }
}
