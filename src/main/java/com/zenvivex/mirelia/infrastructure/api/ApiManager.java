/*
 * Builds the single shared API client: init registers two request hooks, a 5 MB response cache and
 * a fixed base URL, and getService hands out the resulting ApiService, which stays null until init
 * has run. The first hook adds client, user-agent, feature, auth, ad and device headers to each
 * request. It also picks a cache policy from network availability and turns optional timeout
 * headers into per-request timeouts. The second hook reads successful bodies for a fresh ad token,
 * retries some 400 responses, and on network failures or other errors calls checkApiAvailability.
 * That check runs at most once per five minutes, reads a status feed and may show a dialog on the
 * current activity.
 */
package com.zenvivex.mirelia.infrastructure.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenvivex.mirelia.MireliaApplication;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.ErrorResponse;
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.c_2;
import okhttp3.x;

import org.a.b.r;
import org.a.c.d_2;
import org.a.d.a.g;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.a.a.a;
import retrofit2.b_2;
import retrofit2.l;
import retrofit2.m;

public class ApiManager {
    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ApiManager instance;
    public static final String X_CLIENT_IDENTIFIER = "X-CLIENT-IDENTIFIER";
    public static final String X_AUTH_TOKEN = "X-AUTH-TOKEN";
    public static final String X_APPSFLYER_UID = "X-APPSFLYER-UID";
    public static final String X_DEVICE_ID = "X-DEVICE-ID";
    public static final String X_AD_TOKEN = "X-AD-TOKEN";
    /**
     * Callers may set these three headers on a request to override its timeouts; init reads them
     * and removes them before the request is sent.
     */
    private static final String CONNECT_TIMEOUT_HEADER = "CONNECT_TIMEOUT";
    private static final String READ_TIMEOUT_HEADER = "READ_TIMEOUT";
    private static final String WRITE_TIMEOUT_HEADER = "WRITE_TIMEOUT";
    /**
     * Milliseconds, and used as the fallback for the read and write timeouts as well as the
     * connect timeout.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final String X_FEATURES = "X-FEATURES";
    /**
     * Sent verbatim as the X-FEATURES header on every request.
     */
    private static final String X_FEATURES_ENABLED = "F_SHARD,FREE_BOOKS";
    private static final String USER_AGENT = "User-Agent";
    /**
     * 5 * 60 * 1000 = 300,000 ms, the minimum gap between two status checks.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    private ApiService mService;

    private ApiManager() {}

    /**
     * Starting at 0 makes the first check run at once, because the current time minus 0 is far
     * above 300,000.
     */
    private long mPreviousApiCheckTimestamp = 0;
    /**
     * True from the moment a dialog is queued until one of its buttons or a cancel clears it, so
     * dialogs do not stack.
     */
    private boolean mIsApiStatusDialogVisible = false;

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, lets only one of two racing threads create it.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before getService is used. The user object is captured once here, but its tokens
     * and subscription state are read again on every request.
     */
    public void init(final Context context) {
        final User user = User.getInstance(context);
        final x.a httpClient = new x.a();
        // Runs for each outgoing request and reads the user's state at send time, so a new token
        // applies to the next request without rebuilding the client.
        httpClient.a(chain -> {
            aa original = chain.a();
            aa.a requestBuilder = original.e();

            requestBuilder.a(X_CLIENT_IDENTIFIER, "mirelia_unlim_android");
            requestBuilder.a(X_APPSFLYER_UID, Utils.APPSFLYER_UID);

            requestBuilder.a(USER_AGENT, Utils.USER_AGENT);
            requestBuilder.a(X_FEATURES, X_FEATURES_ENABLED);

            String token = user.getAccessToken();
            // A null or empty token leaves the header off, so anonymous requests go out without
            // X-AUTH-TOKEN.
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.a(X_AUTH_TOKEN, token);
            }

            // The ad token is sent only while the user has no subscription.
            if (!user.hasSubscription()) {
                String adToken = user.getAdToken();
                if (!TextUtils.isEmpty(adToken)) {
                    requestBuilder.a(X_AD_TOKEN, adToken);
                }
            }

            if (Utils.DEVICE_ID != null) {
                requestBuilder.a(X_DEVICE_ID, Utils.DEVICE_ID);
            }

            // Set OkHttp cache behaviour
            // Force until max 1 min old cache if we have network
            // Use cache if no network
            if (Utils.isNetworkAvailable(false, null)) {
                // With network, a cached response up to 60 seconds old may be used.
                requestBuilder.a("Cache-Control", "public, max-age=60");
            } else {
                // Offline, 60 * 60 * 24 * 14 = 1,209,600 seconds, so cached responses up to 14
                // days stale are served and the network is not tried.
                requestBuilder.a("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 14);
            }

            // Check if there are timeout headers in request and apply them if yes
            String connectTimeoutHeader = original.a(CONNECT_TIMEOUT_HEADER);
            String readTimeoutHeader = original.a(READ_TIMEOUT_HEADER);
            String writeTimeoutHeader = original.a(WRITE_TIMEOUT_HEADER);
            // Values are milliseconds. For example, CONNECT_TIMEOUT: 15000 alone gives a 15000 ms
            // connect timeout and 5000 ms read and write timeouts.
            int connectTimeout = !TextUtils.isEmpty(connectTimeoutHeader)
                    ? Integer.valueOf(connectTimeoutHeader)
                    : DEFAULT_CONNECT_TIMEOUT;
            int readTimeout = !TextUtils.isEmpty(readTimeoutHeader)
                    ? Integer.valueOf(readTimeoutHeader)
                    : DEFAULT_CONNECT_TIMEOUT;
            int writeTimeout = !TextUtils.isEmpty(writeTimeoutHeader)
                    ? Integer.valueOf(writeTimeoutHeader)
                    : DEFAULT_CONNECT_TIMEOUT;
            // The same builder methods are used below to swap the auth header, which is how these
            // control headers are taken off before the request leaves.
            requestBuilder.b(CONNECT_TIMEOUT_HEADER);
            requestBuilder.b(READ_TIMEOUT_HEADER);
            requestBuilder.b(WRITE_TIMEOUT_HEADER);

            return chain
                    .a(connectTimeout, TimeUnit.MILLISECONDS) // setting connect timeout
                    .b(readTimeout, TimeUnit.MILLISECONDS) // setting read timeout
                    .c(writeTimeout, TimeUnit.MILLISECONDS) // setting write timeout
                    .a(requestBuilder.a());
        });

        // Runs after the first hook and decides what the caller gets back: the response as is, a
        // retried response, or a rethrown failure.
        httpClient.a(chain -> {
            aa request = chain.a();
            ac response;

            try {
                response = chain.a(request);
            } catch (IOException e) {
                // Locking on the manager keeps status checks and the 400 handling to one thread at
                // a time, so the timestamp and dialog flag are not raced. The exception is
                // rethrown afterwards so the caller still sees the failure.
                synchronized (ApiManager.this) {
                    checkApiAvailability();
                }
                throw e;
            }

            if (response.d()) {
                ad responseBody = response.h();
                if (responseBody != null) {
                    // The body text is read once here, both to look for an ad token and to rebuild
                    // the response below.
                    String json = responseBody.e();
                    boolean hasJson = !TextUtils.isEmpty(json);
                    // Check if new ad token is located in response
                    if (hasJson) {
                        Gson gson = new Gson();
                        RemoteResponse remoteResponse = gson.fromJson(json, RemoteResponse.class);
                        if (remoteResponse != null) {
                            String adToken = remoteResponse.getAdToken();
                            if (!TextUtils.isEmpty(adToken)) {
                                // Store new ad token
                                User.getInstance(context).setAdToken(adToken, context);
                            }
                        }
                    }

                    // Pass received data to caller
                    responseBody.close();
                    // Following the existing comment, the response is rebuilt from the json string
                    // read above, so the caller still receives the data after the original body is
                    // closed.
                    response = response.i().a(ad.a(responseBody.a(), json)).a();
                }
            } else if (response.c() == 400) {
                synchronized (ApiManager.this) {
                    // User might be logged out, check current state and error message
                    String currentAuthToken = user.getAccessToken();
                    String currentAdToken = user.getAdToken();
                    String xAuthToken = request.a(X_AUTH_TOKEN);
                    // The json is read and the response rebuilt before any retry, so the 400 can
                    // still be returned intact when no retry happens.
                    String json = response.h().e();
                    response = response.i().a(ad.a(response.h().a(), json)).a();
                    Gson gson = new Gson();
                    ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);

                    String currentAuthTokenSafe = currentAuthToken;

                    // For example, a request sent with token A while the user now holds token B is
                    // resent with B. A request sent with no token is also resent once the user has
                    // one.
                    if (!TextUtils.isEmpty(currentAuthTokenSafe) && !currentAuthToken.equals(xAuthToken)) {

                        // Auth token has changed since the request was made, repeat the request
                        if (response.h() != null) {
                            response.h().close();
                        }
                        request = request.e().b(X_AUTH_TOKEN).a(X_AUTH_TOKEN, currentAuthToken).a();
                        response = chain.a(request);
                    } else if (!TextUtils.isEmpty(currentAuthToken) && errorResponse != null
                            && "account_not_found".equals(errorResponse.getCode())) {

                        // User has been deleted
                        user.reset(context);
                        // After the user is reset, purchases are reloaded with no callback and the
                        // request is sent again.
                        InAppHelper.getInstance().loadPurchases(context, null);
                        if (response.h() != null) {
                            response.h().close();
                        }
                        request = request.e().a();
                        response = chain.a(request);
                    } else if (!TextUtils.isEmpty(currentAuthToken)
                            && TextUtils.isEmpty(currentAdToken)) {

                        // User has been logged in while ad token is empty,
                        // need to load ad token and repeat
                        b_2<RemoteResponse> adResponseCall = getService().getAdToken();
                        l<RemoteResponse> adResponse = adResponseCall.a();
                        RemoteResponse responseModel = adResponse.b();
                        if (responseModel != null && responseModel.isSuccess()) {
                            currentAdToken = responseModel.getAdToken();
                        }

                        // If the token is still empty, nothing is retried and the caller gets the
                        // original 400.
                        if (!TextUtils.isEmpty(currentAdToken)) {
                            // Store new ad token
                            user.setAdToken(currentAdToken, context);
                            if (response.h() != null) {
                                response.h().close();
                            }
                            request = request.e().a();
                            response = chain.a(request);
                        }
                    }
                }
            } else {
                // Any response that neither passes the first check nor has code 400 triggers a
                // status check. The response itself is returned unchanged.
                synchronized (ApiManager.this) {
                    checkApiAvailability();
                }
            }

            return response;
        });

        // The cache lives in a "responses" folder under the app's cache directory and holds at
        // most 5 * 1024 * 1024 = 5,242,880 bytes.
        File httpCacheDirectory = new File(context.getCacheDir(), "responses");
        // 5 MB
        c_2 cache = new c_2(httpCacheDirectory, 5 * 1024 * 1024);
        httpClient.a(cache);

        // Both hooks and the cache apply to every ApiService call, since the service is built on
        // this one client.
        mService = new m.a()
                .a("https://api.service.example")
                .a(a.a())
                .a(httpClient.a())
                .a()
                .a(ApiService.class);
    }

    /**
     * Runs on the thread that called it and keeps all its failures silent. It fetches the
     * incidents feed, picks one incident, formats its title and message, and posts a dialog.
     */
    private void checkApiAvailability() {
        // For example, if the last check was 120,000 ms ago, it returns without any network
        // access.
        if (System.currentTimeMillis() - mPreviousApiCheckTimestamp < FIVE_MINUTES) {
            // Won't check API status more than once in 5 minutes
            return;
        }

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String resultJson = null;

        try {
            URL url = new URL("https://status.service.example/api/v1/incidents");
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            resultJson = stringBuilder.toString();
        } catch (MalformedURLException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // The timestamp is set whether or not the fetch worked, so a failing status endpoint is
        // also contacted at most once per five minutes.
        mPreviousApiCheckTimestamp = System.currentTimeMillis();

        // Nothing was read, so there is nothing to show.
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(resultJson);
            // A missing "data" array or a missing field throws JSONException, which is caught at
            // the end, so no dialog is shown.
            JSONArray incidents = root.getJSONArray("data");
            JSONObject lastIncident = null;

            // Take the first visible incident unless its status is 4
            for (int ii = 0; ii < incidents.length(); ii++) {
                JSONObject item = incidents.getJSONObject(ii);
                // For example, items [visible 0, visible 1 with status 2] select the second item.
                // If the first visible item has status 4, the loop stops and nothing is shown,
                // even when later items would qualify.
                int visible = item.getInt("visible");
                if (visible != 1) {
                    continue;
                }

                int status = item.getInt("status");
                if (status == 4) {
                    break;
                }

                lastIncident = item;
                break;
            }

            if (lastIncident == null) {
                return;
            }

            String title = lastIncident.getString("name");
            String message = lastIncident.getString("message");
            String scheduledAtStr = lastIncident.getString("scheduled_at");
            final StringBuilder titleStr = new StringBuilder(title);

            // The time is parsed as yyyy-MM-dd HH:mm:ss in Europe/Moscow time. It is appended to
            // the title in the device's default medium date and short time format, and a parse
            // failure ends the check without a dialog.
            if (!TextUtils.isEmpty(scheduledAtStr)) {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                Date scheduledAt = simpleDateFormat.parse(scheduledAtStr);

                DateFormat viewDateFormat =
                        SimpleDateFormat.getDateTimeInstance(
                                SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
                String scheduledAtOutput = viewDateFormat.format(scheduledAt);
                titleStr.append(": ").append(scheduledAtOutput);
            }

            // The message text goes through the parser and renderer built here, and the resulting
            // string is passed to Html.fromHtml for styled dialog text.
            d_2 parser = d_2.a().a();
            r document = parser.a(message);
            g renderer = g.a().a();
            String renderedHtml = renderer.a(document);
            Spanned messageSpanned;
            // Android N and newer use the two-argument fromHtml with flag 0; older versions use
            // the deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageSpanned = Html.fromHtml(renderedHtml, 0);
            } else {
                //noinspection deprecation
                messageSpanned = Html.fromHtml(renderedHtml);
            }
            final Spanned messageSpannedFinal = messageSpanned;

            final android.support.v7.app.d_2 currentActivity = MireliaApplication.getCurrentActivity();
            // With no current activity, or with a dialog already showing, nothing is shown. The
            // timestamp is already updated, so the next attempt waits five minutes.
            if (currentActivity == null || mIsApiStatusDialogVisible) {
                return;
            }

            // Set before posting so a second check cannot queue another dialog. It is cleared from
            // the two button handlers and when the dialog is cancelled.
            mIsApiStatusDialogVisible = true;
            Handler handler = new Handler(Looper.getMainLooper());
            // The dialog is built on the main looper because this method runs on whatever thread
            // made the failed request.
            handler.post(() -> {
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(currentActivity);
                // Details opens the status page through an ACTION_VIEW intent and clears the flag.
                alertDialogBuilder.setPositiveButton(R.string.details, (dialog, which) -> {
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://status.service.example")));
                    mIsApiStatusDialogVisible = false;
                });
                alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, which) ->
                        mIsApiStatusDialogVisible = false);
                alertDialogBuilder.setOnCancelListener(dialog -> mIsApiStatusDialogVisible = false);
                alertDialogBuilder.setTitle(titleStr.toString());
                alertDialogBuilder.setMessage(messageSpannedFinal);
                alertDialogBuilder.show();
            });
        } catch (JSONException | ParseException e) {
            // Ignore
        }
    }

    /**
     * Returns null until init has run.
     */
    public ApiService getService() {
        return mService;
    }
}
