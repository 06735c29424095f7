// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the analytics connector that Crashlytics logs its events through; a(origin, params, name) keeps the last event.
package lb;

import android.os.Bundle;

public class c_2 {
    public String origin;
    public String name;
    public Bundle params;

    public void a(String origin, Bundle params, String name) {
        this.origin = origin;
        this.params = params;
        this.name = name;
    }
}
