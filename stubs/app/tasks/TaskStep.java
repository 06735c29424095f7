// Stand-in for an SDK-internal type (Play services' RemoteCall, under the name the code gives it) merged into app/injection/DispatchHandler.
package app.tasks;

import app.gms.ApiClient;

public interface TaskStep {
    void storeBytes(ApiClient apiClient, TaskSource completion);
}
