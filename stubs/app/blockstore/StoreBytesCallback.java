// Stand-in for an SDK-internal type (Block Store's store-bytes callback binder) merged into app/injection/DispatchHandler:
// the service's answer completes the task source.
package app.blockstore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import app.tasks.TaskSource;

public class StoreBytesCallback extends Binder implements IInterface {
    public final TaskSource completion;

    public StoreBytesCallback(TaskSource completion) {
        this.completion = completion;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
