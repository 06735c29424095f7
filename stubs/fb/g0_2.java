// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the HTTP call that its OkHttp callback answers; l takes the response, m the failure.
package fb;

import java.io.IOException;
import okhttp3.Response;

public class g0_2 {
    public Response response;
    public IOException failure;

    public void l(Response response) {
        this.response = response;
    }

    public void m(IOException e) {
        this.failure = e;
    }
}
