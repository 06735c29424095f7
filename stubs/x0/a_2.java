// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// a watcher over an edit text, as the handler's EditText constructor wraps it.
package x0;

import android.widget.EditText;

public class a_2 {
    public final EditText a;

    public a_2(EditText text) {
        this.a = text;
    }
}
