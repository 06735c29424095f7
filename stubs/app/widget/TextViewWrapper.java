// Stand-in for an SDK-internal type (a TextView holder) merged into app/injection/DispatchHandler.
package app.widget;

import android.widget.TextView;

public class TextViewWrapper {
    public final TextView view;

    public TextViewWrapper(TextView view) {
        this.view = view;
    }
}
