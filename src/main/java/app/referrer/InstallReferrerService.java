package app.referrer;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Remote interface of the install referrer service.
 */
public interface InstallReferrerService extends IInterface {

    /**
     * Sends a request {@link Bundle} and returns the service's reply {@link Bundle}, or null.
     */
    Bundle getInstallReferrer(Bundle bundle);
}
