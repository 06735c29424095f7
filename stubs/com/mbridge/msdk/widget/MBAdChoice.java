// Stand-in for Mintegral's AdChoices view (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it.
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
    }
}
