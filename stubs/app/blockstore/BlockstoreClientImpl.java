// Stand-in for an SDK-internal type (Play services' Block Store client) merged into app/injection/DispatchHandler: the bound service.
package app.blockstore;

import android.os.IInterface;
import app.gms.ApiClient;

public class BlockstoreClientImpl extends ApiClient {
    public final IInterface service;

    public BlockstoreClientImpl(IInterface service) {
        this.service = service;
    }
}
