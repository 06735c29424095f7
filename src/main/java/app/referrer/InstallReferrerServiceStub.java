/*
 * Server-side counterpart of the proxy: it turns transaction 1 into a call to getInstallReferrer,
 * which subclasses implement, and writes the result back with the same presence-flag layout.
 */
package app.referrer;

import android.os.Bundle;
import android.os.Parcel;

import g7.BaseBinder;
import g7.ParcelCodec;

public abstract class InstallReferrerServiceStub extends BaseBinder implements InstallReferrerService {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public InstallReferrerServiceStub() {
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            // Returning false leaves any other transaction code unhandled by this method.
            return false;
        }
        int i = ParcelCodec.initMarker;
        Bundle bundle = getInstallReferrer(data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data));
        reply.writeNoException();
        if (bundle == null) {
            reply.writeInt(0);
        } else {
            reply.writeInt(1);
            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bundle as a return
            // value.
            bundle.writeToParcel(reply, 1);
        }
        return true;
    }
}
