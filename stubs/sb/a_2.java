// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' receiver of the analytics events it records as breadcrumbs.
package sb;

import android.os.Bundle;

public interface a_2 {
    void s(Bundle params);
}
