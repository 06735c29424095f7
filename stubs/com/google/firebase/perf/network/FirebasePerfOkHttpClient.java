// Stand-in for Firebase Performance (com.google.firebase.perf.network.FirebasePerfOkHttpClient):
// the real SDK needs a Firebase project. Calls run as they are, unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
