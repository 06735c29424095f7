// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the fallback app set ID client; k() answers this install's ID.
package t8;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class g_2 {
    private final String id = UUID.randomUUID().toString();

    public Task<Object> k() {
        return Tasks.forResult(id);
    }
}
