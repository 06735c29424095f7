// Stand-in for an SDK-internal type (Block Store's service AIDL proxy) merged into app/injection/DispatchHandler: sends a one-way call.
package app.blockstore;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BlockstoreServiceProxy implements IInterface {
    private final IBinder remote;

    public BlockstoreServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void sendRequest(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
