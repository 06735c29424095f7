/*
 * Routes callbacks from many interfaces through one object: the opcode picks the behaviour, and
 * the target and argument fields hold the captured values for that branch. Media session branches
 * pass player, surface, parameter and playlist state on to controllers or player wrappers.
 * Firebase branches handle task completions for token requests, remote config fetch status and a
 * realtime config connection. loadIndex opens a filtered file channel, or builds a zip entry index
 * once and caches it in an AtomicReference. Each branch casts target and argument to its own
 * types, so the opcode and field types must match the method being called, or the casts fail.
 */
package androidx.media3.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.media3.session.legacy.MediaDescriptionCompat;

import app.bundle.ZipEntryIndex;

import channel.ArchiveChannel;
import channel.SeekableFileChannel;

import com.google.android.gms.internal.ads.g72;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;
import com.yandex.div.core.expression.local.ExpressionsRuntimeProvider;
import com.yandex.div.core.view2.errors.ErrorCollector;
import com.yandex.div.evaluable.StoredValueProvider;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ru.mirelia.exoplayer.hlsbundle.BundleIndex$BundleIndexException;

import stream.ChannelStream;
import stream.FilteredStream;

public final class TaskCallbackDispatcher implements g1_2, o1.m_2, z1_2, d4_2, o1.k_2, c5_2, OnCompleteListener,
        m9.c_2, StoredValueProvider, q2.v_2, ob.e_2, m9.g_2, oc.a_2 {

    /**
     * Selects the branch inside each method that switches on it; methods without a switch ignore
     * it.
     */
    public final int opcode;

    /**
     * First captured value, cast in each branch to the object that receives the call.
     */
    public final Object target;

    /**
     * Second captured value, cast in each branch to the payload passed along.
     */
    public final Object argument;

    public TaskCallbackDispatcher(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    private final Object removePendingRequest(Task task) {
        com.google.firebase.messaging.k_2 tokenStore = (com.google.firebase.messaging.k_2) this.target;
        String key = (String) this.argument;
        // The key is removed while the token store's lock is held, and the task is returned
        // unchanged so continuations see its original result.
        synchronized (tokenStore) {
            ((r.e_2) tokenStore.b).remove(key);
        }
        return task;
    }

    private final Object updateLastFetchStatus(Task task) {
        ld.i_2 config = (ld.i_2) this.target;
        Date date = (Date) this.argument;
        // On success the status -1 and the date's time in milliseconds are written; on failure the
        // exception type decides which metadata method runs, and a failed task with no exception
        // changes nothing.
        if (task.isSuccessful()) {
            ld.n_2 metadata = config.h;
            // apply() writes asynchronously, and holding metadata.b keeps this edit from
            // interleaving with other code that locks the same object.
            synchronized (metadata.b) {
                metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
            }
            return task;
        }
        Exception exception = task.getException();
        if (exception == null) {
            return task;
        }
        // A throttling exception calls the metadata's i(); every other exception calls h().
        if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
            config.h.i();
        } else {
            config.h.h();
        }
        return task;
    }

    @Override
    public void a(k1_2 record) {
        switch (this.opcode) {
            case 7:
                j5_2 command = (j5_2) this.target;
                h5_2 args = (h5_2) this.argument;
                // Opcode 7 simply forwards the captured command and arguments to the record's Y.
                record.Y(command, args);
                return;
            default:
                s5_2 binding = (s5_2) this.target;
                l1.y0_2 info = (l1.y0_2) this.argument;
                g0_2 logger = record.a;
                // A disconnected record ignores the update, so w and x keep their previous values.
                if (!record.isConnected()) {
                    return;
                }
                boolean sameInfo = Objects.equals(record.x, info);
                boolean sameBinding = Objects.equals(record.w, binding);
                // When both the info and the binding equal what the record already holds, nothing
                // is stored and no listener is notified.
                if (!sameInfo || !sameBinding) {
                    record.w = binding;
                    boolean infoChanged = false;
                    if (!sameInfo) {
                        record.x = info;
                        l1.y0_2 previousInfo = record.z;
                        // x keeps the raw info, while z is derived from it together with y, and
                        // only a change in z counts as an info change; a new x that derives to an
                        // equal z leaves infoChanged false.
                        record.z = k1_2.K(info, record.y);
                        boolean unchanged = record.z.equals(previousInfo);
                        infoChanged = true ^ unchanged;
                    }
                    boolean firstListChanged = false;
                    boolean changed = false;
                    if (!sameBinding || infoChanged) {
                        com.google.common.collect.t_2 previousFirst = record.u;
                        com.google.common.collect.t_2 previousSecond = record.v;
                        // u is rebuilt first because v is computed from the fresh u, so swapping
                        // these two lines would build v from stale data.
                        record.u = k1_2.b0(record.t, record.s, binding, record.z, record.J);
                        record.v = k1_2.a0(record.u, record.s, record.J, binding, record.z);
                        firstListChanged = !record.u.equals(previousFirst);
                        changed = !record.v.equals(previousSecond);
                    }
                    if (infoChanged) {
                        // Event 13 is queued on i only when the derived info really changed.
                        record.i.f(13, new k0_2(record, 13));
                    }
                    if (!sameBinding) {
                        logger.getClass();
                        // Each notification below first passes to za.s_2.p whether the current
                        // thread's looper is logger.f's looper, and only then touches logger.e.
                        za.s_2.p(Looper.myLooper() == logger.f.getLooper());
                        logger.e.f();
                    }
                    if (changed) {
                        logger.getClass();
                        za.s_2.p(Looper.myLooper() == logger.f.getLooper());
                        logger.e.getClass();
                    }
                    if (firstListChanged) {
                        logger.getClass();
                        za.s_2.p(Looper.myLooper() == logger.f.getLooper());
                        logger.e.b();
                    }
                }
                return;
        }
    }

    @Override
    public void accept(Object obj) {
        switch (this.opcode) {
            case 11:
                e5_2 playerRecord = (e5_2) this.target;
                l1.n1_2 playlistState = (l1.n1_2) this.argument;
                l5_2 playerWrapper = (l5_2) obj;
                // When H is non-empty the state is copied entry by entry. An entry is swapped for
                // the record's data from f.i only if its key b is found there and its a equals
                // that data's a; an empty H passes the state through unchanged.
                com.google.common.collect.j_2 entries = playlistState.H;
                if (!entries.isEmpty()) {
                    l1.m1_2 builder = playlistState.a().c();
                    Iterator iterator = entries.j_3().q_3();
                    while (iterator.hasNext()) {
                        l1.j1_2 mediaItemEntry = (l1.j1_2) iterator.next();
                        l1.i1_2 mediaItemData = (l1.i1_2) playerRecord.f.i.get(mediaItemEntry.a.b);
                        if (mediaItemData != null && mediaItemEntry.a.a == mediaItemData.a) {
                            builder.a(new l1.j1_2(mediaItemData, mediaItemEntry.b));
                        } else {
                            builder.a(mediaItemEntry);
                        }
                    }
                    // The rebuilt state replaces the captured one only within this call; the
                    // stored argument is not modified.
                    playlistState = builder.b();
                }
                playerWrapper.e(playlistState);
                return;
            case 13:
                e5_2 commandRecord = (e5_2) this.target;
                d3_2 controllerCommand = (d3_2) this.argument;
                n3_2 sessionImpl = (n3_2) commandRecord.c.get();
                // The command is handled only while c still yields a session whose l() is false;
                // otherwise it is dropped without notice.
                if (sessionImpl != null && !sessionImpl.l()) {
                    sessionImpl.i(controllerCommand, false);
                    return;
                }
                return;
            case 14:
                e5_2 surfaceRecord = (e5_2) this.target;
                Surface surface = (Surface) this.argument;
                l5_2 surfaceWrapper = (l5_2) obj;
                ((n3_2) surfaceRecord.c.get()).getClass();
                // A null surface clears both the wrapper's output and h. Otherwise the new d5_2 is
                // stored in h before it is handed to the wrapper, so both refer to the same
                // object.
                if (surface == null) {
                    surfaceWrapper.g0(null);
                    surfaceRecord.h = null;
                } else {
                    surfaceRecord.h = new d5_2(surface);
                    surfaceWrapper.g0(surfaceRecord.h);
                }
                return;
            default:
                h2.k0_2 dispatcher = (h2.k0_2) this.target;
                h2.a0_2 loadData = (h2.a0_2) this.argument;
                ((h2.l0_2) obj).e(dispatcher.a, dispatcher.b, loadData);
                return;
        }
    }

    @Override
    public void b(d3_2 controllerCommand) {
        switch (this.opcode) {
            case 9:
                e4_2 mediaSessionStub = (e4_2) this.target;
                MediaDescriptionCompat mediaDescriptionCompat = (MediaDescriptionCompat) this.argument;
                mediaSessionStub.getClass();
                String str = mediaDescriptionCompat.b;
                // TextUtils.isEmpty covers both null and empty IDs, which are logged and ignored.
                if (TextUtils.isEmpty(str)) {
                    o1.r_2.g("MediaSessionLegacyStub", "onRemoveQueueItem(): Media ID shouldn't be null");
                    return;
                }
                l5_2 playerWrapper = mediaSessionStub.g.t;
                // Removing by ID needs command 17 to be available on the wrapper; without it
                // nothing is removed.
                if (!playerWrapper.F(17)) {
                    o1.r_2.g("MediaSessionLegacyStub", "Can't remove item by ID without COMMAND_GET_TIMELINE being available");
                    return;
                }
                l1.g1_2 currentTimeline = playerWrapper.getCurrentTimeline();
                l1.g1_2.c_2 windowInfo = new l1.g1_2.c_2();
                // Windows are scanned from index 0, and only the first whose item's c.a equals the
                // ID is removed; with no match the player is left unchanged.
                for (int i = 0; i < currentTimeline.o(); i++) {
                    if (TextUtils.equals(currentTimeline.m(i, windowInfo, 0L).c.a, str)) {
                        playerWrapper.Z(i);
                        return;
                    }
                }
                return;
            default:
                e4_2 stub = (e4_2) this.target;
                ((b_2) this.argument).h(stub.g.t);
                return;
        }
    }

    @Override
    public Object c(n3_2 sessionImpl, d3_2 controllerCommand, int i) {
        switch (this.opcode) {
            case 12:
                // Opcode 12, which the boolean constructor also sets, forwards the stored request
                // and bundle to the session's p.
                return sessionImpl.p(controllerCommand, (q5_2) this.target, (Bundle) this.argument);
            case 15:
                c5_2 producer = (c5_2) this.target;
                y4_2 request = (y4_2) this.argument;
                // A session whose l() is true gets an immediate result carrying code -100 and the
                // producer is never called. Otherwise the producer's result for the same session,
                // controller and index is passed to o1.p0_2.k0 with an m1_2 holding the request
                // and 3.
                return sessionImpl.l() ? fb.t_2.b(new v5_2(-100)) : o1.p0_2.k0((fb.a0_2) producer.c(sessionImpl, controllerCommand, i), new m1_2(sessionImpl, controllerCommand, request, 3));
            default:
                c5_2 source = (c5_2) this.target;
                b5_2 args = (b5_2) this.argument;
                // Same flow as opcode 15, but the m1_2 carries the b5_2 arguments and 4 instead.
                return sessionImpl.l() ? fb.t_2.b(new v5_2(-100)) : o1.p0_2.k0((fb.a0_2) source.c(sessionImpl, controllerCommand, i), new m1_2(sessionImpl, controllerCommand, args, 4));
        }
    }

    @Override
    public q2.q_2[] createExtractors(Uri uri, Map map) {
        h2.r_2 factory = (h2.r_2) this.target;
        androidx.media3.common.a_2 format = (androidx.media3.common.a_2) this.argument;
        // Returns exactly one extractor, and the uri and map are ignored. When factory.c.c accepts
        // the format, it is an n3.k_2 built from factory.c.b(format); otherwise it is an h2.q_2
        // for the format itself.
        return new q2.q_2[]{factory.c.c(format) ? new n3.k_2(factory.c.b(format), null) : new h2.q_2(format)};
    }

    @Override
    public void d(y_2 controllerBinding, int i) throws RemoteException {
        switch (this.opcode) {
            case 0:
                k1_2 stateRecord = (k1_2) this.target;
                l1.n1_2 playlistState = (l1.n1_2) this.argument;
                // Each branch sends one state value to the controller binding, addressed with the
                // record's c and the sequence number i.
                controllerBinding.P2(stateRecord.c, i, playlistState.c());
                return;
            case 1:
                k1_2 parametersRecord = (k1_2) this.target;
                l1.w0_2 playbackParameters = (l1.w0_2) this.argument;
                a2_2 controllerId = parametersRecord.c;
                Bundle bundle = new Bundle();
                // The two floats are stored under the key names held in w0_2.e and w0_2.f, so a
                // reader must use those same constants.
                bundle.putFloat(l1.w0_2.e, playbackParameters.a);
                bundle.putFloat(l1.w0_2.f, playbackParameters.b);
                controllerBinding.A1(controllerId, i, bundle);
                return;
            case 3:
                k1_2 repeatRecord = (k1_2) this.target;
                l1.r0_2 repeatArgs = (l1.r0_2) this.argument;
                controllerBinding.J1(repeatRecord.c, i, repeatArgs.c());
                return;
            case 4:
                k1_2 itemRecord = (k1_2) this.target;
                l1.o0_2 mediaItemHolder = (l1.o0_2) this.argument;
                controllerBinding.X(itemRecord.c, i, mediaItemHolder.e(true));
                return;
            default:
                k1_2 surfaceRecord = (k1_2) this.target;
                Surface surface = (Surface) this.argument;
                controllerBinding.G1(surfaceRecord.c, i, surface);
                return;
        }
    }

    @Override
    public Object e(Task task) {
        switch (this.opcode) {
            case 18:
                return removePendingRequest(task);
            case 24:
                // Opcode 24 delegates to the config's b with 0L and the captured map.
                return ((ld.i_2) this.target).b(task, 0L, (HashMap) this.argument);
            case 25:
                return updateLastFetchStatus(task);
            default:
                ld.l_2 client = (ld.l_2) this.target;
                Task connectionTask = (Task) this.argument;
                n8.d_2 clock = client.p;
                InputStream inputStream = null;
                InputStream errorStream = null;
                Integer responseCode = null;
                try {
                    // A failed connection task is rethrown as IOException so that it takes the
                    // same catch path as a failure while reading.
                    if (!connectionTask.isSuccessful()) {
                        Exception exception = connectionTask.getException();
                        throw new IOException(exception);
                    }
                    client.f = (HttpURLConnection) connectionTask.getResult();
                    inputStream = client.f.getInputStream();
                    errorStream = client.f.getErrorStream();
                    responseCode = Integer.valueOf(client.f.getResponseCode());
                    // Only status 200 sets c to 8 under the client's lock, calls q.g with 0 and
                    // n_2.f, and builds g from the connection with m before calling its c().
                    if (responseCode.intValue() == 200) {
                        synchronized (client) {
                            client.c = 8;
                        }
                        client.q.g(0, ld.n_2.f);
                        client.g = client.m(client.f);
                        client.g.c();
                    }
                } catch (IOException e) {
                    // When e is set the failure goes to h(); otherwise it is only logged, and the
                    // finally block decides whether to retry.
                    if (client.e) {
                        client.h();
                    } else {
                        Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", e);
                    }
                } finally {
                    // The streams are closed and j(false) is called on every path, whether the
                    // attempt succeeded or failed.
                    client.b(inputStream, errorStream);
                    client.j(false);
                    // A missing or retryable status schedules a retry; any other non-200 status is reported.
                    boolean retryable = !client.e && (responseCode == null || ld.l_2.d(responseCode.intValue()));
                    if (retryable) {
                        clock.getClass();
                        client.n(new Date(System.currentTimeMillis()));
                    }
                    // For example, when the connection task fails and e is false, responseCode
                    // stays null, so retryable is true: n records the current time and i() is
                    // called.
                    if (retryable || (responseCode != null && responseCode.intValue() == 200)) {
                        client.i();
                    } else if (responseCode != null) {
                        String format = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", responseCode);
                        // A 403 that is not retryable is reported with the message read from the
                        // connection's error stream instead of the generic text.
                        if (responseCode.intValue() == 403) {
                            format = ld.l_2.f(client.f.getErrorStream());
                        }
                        client.g(new FirebaseRemoteConfigServerException(responseCode.intValue(), format, 0));
                    }
                }
                // The connection and g are cleared after every attempt that does not throw, and
                // the method then returns m9.j_2.e(null).
                client.f = null;
                client.g = null;
                return m9.j_2.e(null);
        }
    }

    @Override
    public Object f(com.google.firebase.messaging.x_2 container) {
        String appId = (String) this.target;
        g0.a2_2 key = (g0.a2_2) this.argument;
        Context context = (Context) container.a(Context.class);
        String str = "";
        // The key's b selects which attribute value to compute; when a case finds nothing, str
        // keeps its initial "" and is still paired with appId.
        switch (key.b) {
            case 22:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    str = String.valueOf(applicationInfo.targetSdkVersion);
                    break;
                }
                break;
            case 23:
                str = FirebaseCommonRegistrar.a(context);
                break;
            case 24:
                // Features are checked in order: television, watch, automotive, then embedded, the
                // last only on API 26 or higher; the first match wins.
                int i = Build.VERSION.SDK_INT;
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    str = "tv";
                    break;
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    str = "watch";
                    break;
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    str = "auto";
                    break;
                } else if (i >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    str = "embedded";
                    break;
                }
                break;
            default:
                // getInstallerPackageName returns null when no installer is recorded, and str then
                // keeps its initial value.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installerPackageName != null) {
                    str = FirebaseCommonRegistrar.b(installerPackageName);
                    break;
                }
                break;
        }
        return new jd.a_2(appId, str);
    }

    @Override
    public Task g(Object obj) {
        ld.c_2 cache = (ld.c_2) this.target;
        ld.e_2 container = (ld.e_2) this.argument;
        Void unused = (Void) obj;
        // c is replaced while the cache's lock is held, and a separate value built by m9.j_2.e for
        // the same container is returned; the incoming Void is not used.
        synchronized (cache) {
            cache.c = m9.j_2.e(container);
        }
        return m9.j_2.e(container);
    }

    public Object loadIndex() {
        File file;
        switch (this.opcode) {
            case 27:
                file = (File) this.target;
                com.google.android.gms.internal.ads.c2_2 key = (com.google.android.gms.internal.ads.c2_2) this.argument;
                try {
                    // Opcode 27 opens the file read-only and wraps it in a channel stream filtered
                    // with the key, then in a seekable channel labelled with the file's path; an
                    // IOException is rethrown unchecked.
                    return new SeekableFileChannel(new FilteredStream(new ChannelStream(new SeekableFileChannel(new RandomAccessFile(file, "r"))), key), "" + file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            default:
                g72 holder = (g72) this.target;
                TaskCallbackDispatcher channelSource = (TaskCallbackDispatcher) this.argument;
                AtomicReference atomicReference = (AtomicReference) holder.d;
                // holder.d caches the built index, so the archive is read only while it is empty;
                // the source dispatcher's loadIndex result is cast to ArchiveChannel.
                if (atomicReference.get() == null) {
                    try {
                        ArchiveChannel archiveChannel = (ArchiveChannel) channelSource.loadIndex();
                        ZipEntryIndex index;
                        try {
                            org.apache.commons.compress.archivers.zip.s0_2 zipInput = new org.apache.commons.compress.archivers.zip.s0_2(archiveChannel);
                            // The zip reader is closed whether or not building succeeds, and a
                            // failure while closing is attached as suppressed to the build
                            // failure.
                            try {
                                index = ZipEntryIndex.build(zipInput);
                            } catch (Throwable th) {
                                try {
                                    zipInput.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            zipInput.close();
                        } catch (Throwable th3) {
                            // Any failure while opening, building or closing reaches callers as
                            // BundleIndexException.
                            throw new BundleIndex$BundleIndexException(th3);
                        }
                        // Only the first stored index is kept when several threads build one at once.
                        do {
                            // The loop ends as soon as any index is stored, and every caller
                            // returns the stored one, so an index built by a thread that lost the
                            // race is discarded.
                            if (atomicReference.compareAndSet(null, index)) {
                                break;
                            }
                        } while (atomicReference.get() == null);
                        index = (ZipEntryIndex) atomicReference.get();
                        return index;
                    } catch (IOException e2) {
                        throw new RuntimeException(e2);
                    }
                } else {
                    // Later calls skip all file work and return the cached index.
                    return (ZipEntryIndex) atomicReference.get();
                }
        }
    }

    @Override
    public void i(oc.b_2 provider) {
        oc.a_2 first = (oc.a_2) this.target;
        oc.a_2 second = (oc.a_2) this.argument;
        // Registers the provider with both delegates, first and then second.
        first.i(provider);
        second.i(provider);
    }

    @Override
    public void invoke(Object obj) {
        switch (this.opcode) {
            case 2:
                l1.o0_2 mediaItemHolder = (l1.o0_2) this.target;
                Integer num = (Integer) this.argument;
                ((l1.a1_2) obj).onMediaItemTransition(mediaItemHolder, num);
                return;
            default:
                s1_2 itemSource = (s1_2) this.target;
                Integer reason = (Integer) this.argument;
                ((l1.a1_2) obj).onMediaItemTransition(itemSource.a.p(), reason);
                return;
        }
    }

    public Object j(String str) {
        // Delegates to the static helper with the runtime provider, the error collector and the
        // given string.
        return ExpressionsRuntimeProvider.a((ExpressionsRuntimeProvider) this.target, (ErrorCollector) this.argument, str);
    }

    @Override
    public void onComplete(Task task) {
        com.google.firebase.messaging.g_2 messageReceiver = (com.google.firebase.messaging.g_2) this.target;
        Intent intent = (Intent) this.argument;
        int i = com.google.firebase.messaging.g_2.b;
        // Runs whether the task succeeded or failed, passing the captured intent to the receiver's
        // a.
        messageReceiver.a(intent);
    }

    /**
     * marker is not stored; this constructor always creates an opcode-12 dispatcher for c that
     * holds the request and the bundle.
     */
    public TaskCallbackDispatcher(boolean marker, q5_2 sessionRequest, Bundle bundle) {
        this.opcode = 12;
        this.target = sessionRequest;
        this.argument = bundle;
    }
}
