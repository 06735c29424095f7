/*
 * Client-side proxy that calls the install referrer service over a binder: it writes the request
 * bundle into a parcel, runs transaction 1 and reads back an optional reply bundle.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import g7.ParcelCodec;

public final class InstallReferrerServiceProxy implements InstallReferrerService, IInterface {

    public final IBinder binder;

    public InstallReferrerServiceProxy(IBinder iBinder) {
        binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    @Override
    public final Bundle getInstallReferrer(Bundle bundle) {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        int i = ParcelCodec.initMarker;
        // Writes 1 as a presence flag ahead of the bundle, matching the stub's read; the bundle
        // must be non-null because it is written unconditionally.
        obtain.writeInt(1);
        bundle.writeToParcel(obtain, 0);
        Parcel obtain2 = Parcel.obtain();
        try {
            // Synchronous call with flags 0; readException rethrows any exception the remote side
            // wrote into the reply.
            binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
        } catch (RuntimeException e) {
            obtain2.recycle();
            throw e;
        } catch (RemoteException e) {
            obtain2.recycle();
            throw sneakyThrow(e);
        } finally {
            // The request parcel is recycled on every path, while the reply is recycled in each
            // catch or else after it is read.
            obtain.recycle();
        }
        // A leading 0 means the service returned null.
        Bundle result = obtain2.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(obtain2);
        obtain2.recycle();
        return result;
    }

    /**
     * Rethrows a checked exception unchecked, as the interface method declares none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
