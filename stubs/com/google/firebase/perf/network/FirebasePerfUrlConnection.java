// Stand-in for Firebase Performance (com.google.firebase.perf.network.FirebasePerfUrlConnection):
// the real SDK needs a Firebase project. Connections are used as they are, unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
