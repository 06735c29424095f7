/*
 * Routes each incoming message to one of several behaviours picked by the mode fixed at
 * construction, and casts target to the type that behaviour expects each time a message arrives.
 * Modes 6 and 7 replay queued input buffers and parameter changes onto a codec-like object. They
 * store only the first RuntimeException in a shared atomic slot instead of throwing, and return
 * the buffer holders afterwards. Mode 0 applies DRM provisioning and key replies, mode 1 refreshes
 * sessions up to one matching an id, and mode 2 forwards dialog clicks or dismissals. Mode 4
 * unpacks requests carried in the message Bundle and hands each one to the owner's executor;
 * sendMessageAtTime stamps the caller's uid and pid into that Bundle beforehand. Modes 3 and 5
 * relay controller and session work, and any other mode drains pending broadcasts.
 */
package app.dispatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media3.session.c3_2;
import androidx.media3.session.d3_2;
import androidx.media3.session.legacy.b1_2;
import androidx.media3.session.legacy.e1_2;
import androidx.media3.session.legacy.f1_2;
import androidx.media3.session.legacy.z0_2;

import com.google.android.gms.internal.ads.cp0;
import com.google.android.gms.internal.ads.lz1;
import com.google.android.gms.internal.ads.ux2;
import com.google.android.gms.internal.ads.yz2;
import com.google.android.gms.internal.ads.zz2;

import java.util.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.support.LogTags;

public final class DispatchHandler extends Handler {
    // Selects how messages are handled and what kind of object target holds.
    public final int mode;
    /**
     * Only the mode 0, 1, 3, 6 and 7 style constructors set this, so it starts null for the
     * no-argument and Looper-only constructors; mode 4 treats a null target as a signal to drop
     * every queued message.
     */
    public Object target;

    /**
     * Handler() binds to the calling thread's Looper; mode 2 later reads target as a WeakReference
     * to the dialog, so it must be assigned before the first click message.
     */
    public DispatchHandler() {
        super();
        this.mode = 2;
    }

    /**
     * The caller picks the mode, and obj must have the type that mode casts target to in
     * handleMessage, or the first message fails with a ClassCastException.
     */
    public DispatchHandler(Object obj, Looper looper, int i) {
        super(looper);
        this.mode = i;
        this.target = obj;
    }

    /**
     * feeder is null-checked here so handleBufferMessage can dereference it on every message
     * without a check.
     */
    public DispatchHandler(zz2 feeder, Looper looper) {
        super(looper);
        this.mode = 6;
        Objects.requireNonNull(feeder);
        this.target = feeder;
    }

    public DispatchHandler(Looper looper, h5.AdsTimerBinding adsTimerBinding) {
        super(looper);
        this.mode = 3;
        this.target = adsTimerBinding;
    }

    /**
     * target stays null until assigned; while it is null, handleMessage clears the queue instead
     * of dispatching.
     */
    public DispatchHandler(Looper looper) {
        super(looper);
        this.mode = 4;
    }

    /**
     * what 1 queues a plain buffer from the yz2 fields (index a, size b, time d, flags e) at
     * offset 0, what 2 queues a secure buffer with crypto info c, what 3 calls feeder.e.a(), and
     * what 4 applies a parameter Bundle; failures are stored in feeder.d rather than thrown.
     */
    private final void handleBufferMessage(Message message) {
        boolean stored;
        boolean stored2;
        boolean stored3;
        zz2 feeder = (zz2) this.target;
        yz2 buffer = null;
        switch (message.what) {
            case 1:
                buffer = (yz2) message.obj;
                int index = buffer.a;
                int size = buffer.b;
                long timeUs = buffer.d;
                int flags = buffer.e;
                try {
                    feeder.a.queueInputBuffer(index, 0, size, timeUs, flags);
                    break;
                } catch (RuntimeException e) {
                    // Keep only the first recorded error.
                    do {
                        // compareAndSet only succeeds while the slot is null; the loop retries
                        // only when it failed yet the slot reads null again, so a concurrent clear
                        // cannot swallow this error, while an error already stored wins.
                        stored = feeder.d.compareAndSet(null, e);
                        if (stored) {
                            break;
                        }
                    } while (feeder.d.get() == null);
                    break;
                }
            case 2:
                buffer = (yz2) message.obj;
                int index2 = buffer.a;
                MediaCodec.CryptoInfo cryptoInfo = buffer.c;
                long timeUs2 = buffer.d;
                int flags2 = buffer.e;
                try {
                    // The static lock zz2.h serialises secure submissions across every feeder that
                    // shares it.
                    synchronized (zz2.h) {
                        feeder.a.queueSecureInputBuffer(index2, 0, cryptoInfo, timeUs2, flags2);
                    }
                    break;
                } catch (RuntimeException e2) {
                    do {
                        stored2 = feeder.d.compareAndSet(null, e2);
                        if (stored2) {
                            break;
                        }
                    } while (feeder.d.get() == null);
                    break;
                }
            case 3:
                // This case carries no buffer, and nothing catches an exception here, so one from
                // feeder.e.a() propagates out of handleMessage.
                feeder.e.a();
                break;
            case 4:
                Bundle bundle = (Bundle) message.obj;
                try {
                    feeder.a.setParameters(bundle);
                    break;
                } catch (RuntimeException e3) {
                    do {
                        stored3 = feeder.d.compareAndSet(null, e3);
                        if (stored3) {
                            break;
                        }
                    } while (feeder.d.get() == null);
                    break;
                }
            default:
                // An unknown code is stored as an IllegalStateException whose message is the code,
                // so what 9 yields "9", and only if no earlier error is pending.
                do {
                } while (!feeder.d.compareAndSet(null, new IllegalStateException(String.valueOf(message.what))) && feeder.d.get() == null);
                break;
        }
        // buffer is non-null only for what 1 and 2; it goes back to the shared deque zz2.g under
        // that deque's monitor even when queueing threw.
        if (buffer != null) {
            ArrayDeque arrayDeque = zz2.g;
            synchronized (arrayDeque) {
                arrayDeque.add(buffer);
            }
        }
    }

    /**
     * Follows the same protocol as handleBufferMessage for an e2.BufferEnqueuer, except that what
     * 3 opens enqueuer.condition and holders are handed to e2.BufferEnqueuer.recycle.
     */
    private final void handleCodecBufferMessage(Message message) {
        boolean stored;
        boolean stored2;
        boolean stored3;
        e2.BufferEnqueuer enqueuer = (e2.BufferEnqueuer) this.target;
        e2.QueuedBuffer buffer = null;
        switch (message.what) {
            case 1:
                buffer = (e2.QueuedBuffer) message.obj;
                int index = buffer.index;
                int size = buffer.size;
                long timeUs = buffer.presentationTimeUs;
                int flags = buffer.flags;
                try {
                    enqueuer.codec.queueInputBuffer(index, 0, size, timeUs, flags);
                    break;
                } catch (RuntimeException e) {
                    // Keep only the first recorded error.
                    do {
                        stored3 = enqueuer.pendingError.compareAndSet(null, e);
                        if (stored3) {
                            break;
                        }
                    } while (enqueuer.pendingError.get() == null);
                    break;
                }
            case 2:
                buffer = (e2.QueuedBuffer) message.obj;
                int index2 = buffer.index;
                MediaCodec.CryptoInfo cryptoInfo = buffer.cryptoInfo;
                long timeUs2 = buffer.presentationTimeUs;
                int flags2 = buffer.flags;
                try {
                    // Secure submissions are serialised on the static LOCK, which every
                    // BufferEnqueuer shares.
                    synchronized (e2.BufferEnqueuer.LOCK) {
                        enqueuer.codec.queueSecureInputBuffer(index2, 0, cryptoInfo, timeUs2, flags2);
                    }
                    break;
                } catch (RuntimeException e2) {
                    do {
                        stored2 = enqueuer.pendingError.compareAndSet(null, e2);
                        if (stored2) {
                            break;
                        }
                    } while (enqueuer.pendingError.get() == null);
                    break;
                }
            case 3:
                // The handler runs messages in order, so the condition opens only after every
                // message queued ahead of this one has been handled.
                enqueuer.condition.open();
                break;
            case 4:
                Bundle bundle = (Bundle) message.obj;
                try {
                    enqueuer.codec.setParameters(bundle);
                    break;
                } catch (RuntimeException e3) {
                    do {
                        stored = enqueuer.pendingError.compareAndSet(null, e3);
                        if (stored) {
                            break;
                        }
                    } while (enqueuer.pendingError.get() == null);
                    break;
                }
            default:
                // An unknown code is stored as an IllegalStateException that carries the code as
                // text, and only if no error is pending yet.
                do {
                } while (!enqueuer.pendingError.compareAndSet(null, new IllegalStateException(String.valueOf(message.what))) && enqueuer.pendingError.get() == null);
                break;
        }
        // Recycling happens after both buffer cases, including when queueing recorded an error.
        if (buffer != null) {
            e2.BufferEnqueuer.recycle(buffer);
        }
    }

    /**
     * obj is a Pair of the request the reply answers and either an Exception or a
     * PlayerProgressTask holding the response bytes; what 1 is a provisioning reply and what 2 a
     * key reply, and any other code is ignored.
     */
    private final void handleDrmResponse(Message message) {
        byte[] keySetId;
        Pair pair = (Pair) message.obj;
        Object obj = pair.first;
        Object obj2 = pair.second;
        AdTypeSwitchMap adTypeSwitchMap = (AdTypeSwitchMap) this.target;
        switch (message.what) {
            case 1:
                cp0 provisioning = adTypeSwitchMap.provisioning;
                // The reply is dropped unless it answers the outstanding provisioning request and
                // the session is in state 2 or open, so stale replies after a newer request or a
                // close have no effect.
                if (obj != adTypeSwitchMap.provisionRequest || (adTypeSwitchMap.state != 2 && !adTypeSwitchMap.isOpen())) {
                    return;
                }
                // Clearing the request first makes a second delivery of the same reply fail the
                // identity check above.
                adTypeSwitchMap.provisionRequest = null;
                if (obj2 instanceof Exception) {
                    // The flag passed to n is false for an error that came in the reply and true
                    // for one thrown while applying the response.
                    provisioning.n((Exception) obj2, false);
                    return;
                }
                try {
                    adTypeSwitchMap.drm.provideProvisionResponse(((PlayerProgressTask) obj2).data);
                } catch (Exception e) {
                    provisioning.n(e, true);
                    return;
                }
                // The waiting set is copied and emptied before the loop, so the iteration runs
                // over the snapshot even if tryOpen or doLicense modify provisioning.c.
                provisioning.d = null;
                HashSet hashSet = (HashSet) provisioning.c;
                com.google.common.collect.g_2 copy = com.google.common.collect.g_2.s(hashSet);
                hashSet.clear();
                ab.ReadOnlyListIterator iterator = copy.listIterator(0);
                while (iterator.hasNext()) {
                    AdTypeSwitchMap pending = (AdTypeSwitchMap) iterator.next();
                    // Only the waiting sessions that open successfully request their license, each
                    // with the argument true.
                    if (pending.tryOpen()) {
                        pending.doLicense(true);
                    }
                }
                return;
            case 2:
                // Like provisioning, a key reply is used only if it answers the current key
                // request and the session is open.
                if (obj == adTypeSwitchMap.keyRequest && adTypeSwitchMap.isOpen()) {
                    adTypeSwitchMap.keyRequest = null;
                    PrefUtils prefUtils = null;
                    // The pending task is finished and cleared under lock before the outcome is
                    // checked, so this happens on failure too; getClass() throws if no task is
                    // pending.
                    synchronized (adTypeSwitchMap.lock) {
                        ComponentImpl componentImpl = adTypeSwitchMap.pendingTask;
                        componentImpl.getClass();
                        prefUtils = new PrefUtils();
                        componentImpl.task.finish();
                        adTypeSwitchMap.pendingTask = null;
                    }
                    if (obj2 instanceof Exception) {
                        adTypeSwitchMap.onError((Throwable) obj2, false);
                        return;
                    }
                    if (obj2 instanceof NoSuchMethodError) {
                        adTypeSwitchMap.onError((Throwable) obj2, false);
                        return;
                    }
                    try {
                        byte[] bArr = ((PlayerProgressTask) obj2).data;
                        keySetId = adTypeSwitchMap.drm.provideKeyResponse(adTypeSwitchMap.sessionId, bArr);
                        // The stored offline key set id is replaced only when one already exists
                        // and the DRM returned a non-empty id; otherwise the old value stays.
                        if (adTypeSwitchMap.offlineKeySetId != null && keySetId != null && keySetId.length != 0) {
                            adTypeSwitchMap.offlineKeySetId = keySetId;
                        }
                        // State 4 is set before the event is dispatched, so listeners already see
                        // the new state.
                        adTypeSwitchMap.state = 4;
                        adTypeSwitchMap.dispatchEvent(new DispatchCallback(0, prefUtils));
                        return;
                    } catch (Exception e2) {
                        adTypeSwitchMap.onError(e2, true);
                        return;
                    } catch (NoSuchMethodError e3) {
                        adTypeSwitchMap.onError(e3, true);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * The callback, session and handler are read together under the session's lock a, and the call
     * then runs outside it. It proceeds only if the callback still points back to this session and
     * a handler exists. callback.d holds the message object just for the call and is reset to null
     * after it.
     */
    private final void handleSessionMessage(Message message) {
        if (message.what == 1) {
            b1_2 callback;
            z0_2 session;
            DispatchHandler dispatchHandler;
            synchronized (((z0_2) this.target).a) {
                callback = (b1_2) ((z0_2) this.target).d.get();
                session = (z0_2) this.target;
                dispatchHandler = session.e;
            }
            if (callback != null && session == callback.b() && dispatchHandler != null) {
                callback.d((f1_2) message.obj);
                ((z0_2) this.target).a(callback, dispatchHandler);
                callback.d(null);
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.mode) {
            case 0:
                handleDrmResponse(message);
                return;
            case 1: {
                // obj is a session id, and a null id is ignored.
                byte[] sessionId = (byte[]) message.obj;
                if (sessionId != null) {
                    ArrayList arrayList = ((AuthorViewModel) this.target).sessions;
                    int size = arrayList.size();
                    int i = 0;
                    AdTypeSwitchMap adTypeSwitchMap;
                    // Sessions are refreshed in list order up to and including the first whose id
                    // matches; with sessions [A, B, C] and an id matching B, A and B are refreshed
                    // and C is not, and with no match the method returns after refreshing all of
                    // them.
                    do {
                        if (i >= size) {
                            return;
                        }
                        adTypeSwitchMap = (AdTypeSwitchMap) arrayList.get(i);
                        i++;
                        adTypeSwitchMap.refresh();
                    } while (!Arrays.equals(adTypeSwitchMap.sessionId, sessionId));
                    // Only a what of 2 on a session already in state 4 triggers doLicense(false);
                    // other codes just refresh.
                    if (message.what == 2 && adTypeSwitchMap.state == 4) {
                        String str = LogTags.TAG;
                        adTypeSwitchMap.doLicense(false);
                    }
                }
                return;
            }
            case 2:
                int which = message.what;
                // -1, -2 and -3 are DialogInterface's positive, negative and neutral button codes;
                // the dialog comes from the weak reference and is null once collected.
                if (which == -3 || which == -2 || which == -1) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                    return;
                } else {
                    if (which == 1) {
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    }
                    return;
                }
            case 3:
                d3_2 controllerInfo = (d3_2) message.obj;
                h5.AdsTimerBinding adsTimerBinding = (h5.AdsTimerBinding) this.target;
                if (adsTimerBinding.shouldProcess(controllerInfo)) {
                    c3_2 pending = controllerInfo.d;
                    pending.getClass();
                    pending.i();
                    adsTimerBinding.process(controllerInfo);
                    return;
                }
                return;
            case 4:
                androidx.media3.session.legacy.k0_2 service = (androidx.media3.session.legacy.k0_2) this.target;
                // A null owner means nothing can serve requests, so all pending callbacks and
                // messages are removed.
                if (service == null) {
                    removeCallbacksAndMessages(null);
                    return;
                }
                androidx.media3.session.legacy.p_2 impl = service.c;
                Bundle data = message.getData();
                int what = message.what;
                // what 3 passes the options, item id and callback token; replies go through a
                // wrapper around message.replyTo, and the work runs later through owner.h.e rather
                // than on this handler.
                if (what == 3) {
                    Bundle bundle = data.getBundle("data_options");
                    e1_2.a(bundle);
                    String string = data.getString("data_media_item_id");
                    IBinder binder = data.getBinder("data_callback_token");
                    androidx.media3.session.legacy.j0_2 callbacks = new androidx.media3.session.legacy.j0_2(message.replyTo);
                    androidx.media3.session.legacy.k0_2 owner2 = (androidx.media3.session.legacy.k0_2) impl.a;
                    owner2.h.e(new androidx.media3.session.legacy.f0_2(impl, callbacks, string, binder, bundle, 0));
                    return;
                }
                // The negated nesting puts each case's code after the block that excludes it: what
                // 4 runs at the end, 5 after the what != 6 block, 6 after the what != 7 block, and
                // 7 after the 8 and 9 handling.
                if (what != 4) {
                    if (what != 5) {
                        if (what != 6) {
                            if (what != 7) {
                                if (what == 8) {
                                    Bundle bundle2 = data.getBundle("data_search_extras");
                                    e1_2.a(bundle2);
                                    String string2 = data.getString("data_search_query");
                                    ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                                    androidx.media3.session.legacy.j0_2 callbacks2 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                                    impl.getClass();
                                    // A search with an empty query or no ResultReceiver is dropped
                                    // without any reply.
                                    if (!TextUtils.isEmpty(string2) && resultReceiver != null) {
                                        androidx.media3.session.legacy.k0_2 owner3 = (androidx.media3.session.legacy.k0_2) impl.a;
                                        owner3.h.e(new androidx.media3.session.legacy.h0_2(impl, callbacks2, string2, bundle2, resultReceiver, 0));
                                        return;
                                    }
                                    return;
                                }
                                if (what != 9) {
                                    // Any code outside 3 to 9 is only logged, together with the
                                    // client version from arg1.
                                    app.support.Logger.warn("MBServiceCompat", "Unhandled message: " + message + "\n  Service version: 2\n  Client version: " + message.arg1);
                                    return;
                                }
                                Bundle bundle3 = data.getBundle("data_custom_action_extras");
                                e1_2.a(bundle3);
                                String string3 = data.getString("data_custom_action");
                                ResultReceiver resultReceiver2 = (ResultReceiver) data.getParcelable("data_result_receiver");
                                androidx.media3.session.legacy.j0_2 callbacks3 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                                impl.getClass();
                                if (!TextUtils.isEmpty(string3) && resultReceiver2 != null) {
                                    androidx.media3.session.legacy.k0_2 owner4 = (androidx.media3.session.legacy.k0_2) impl.a;
                                    owner4.h.e(new androidx.media3.session.legacy.h0_2(impl, callbacks3, string3, bundle3, resultReceiver2, 1));
                                    return;
                                }
                                return;
                            }
                            // what 7 carries no data, only the reply channel.
                            androidx.media3.session.legacy.j0_2 callbacks4 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                            androidx.media3.session.legacy.k0_2 owner5 = (androidx.media3.session.legacy.k0_2) impl.a;
                            owner5.h.e(new lz1(impl, callbacks4, 2, false));
                            return;
                        }
                        // The pid and uid read below are the values sendMessageAtTime stamped into
                        // the Bundle.
                        Bundle bundle4 = data.getBundle("data_root_hints");
                        e1_2.a(bundle4);
                        androidx.media3.session.legacy.j0_2 callbacks5 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                        String string4 = data.getString("data_package_name");
                        int callingPid = data.getInt("data_calling_pid");
                        int callingUid = data.getInt("data_calling_uid");
                        androidx.media3.session.legacy.k0_2 owner6 = (androidx.media3.session.legacy.k0_2) impl.a;
                        owner6.h.e(new androidx.media3.session.legacy.g0_2(impl, callbacks5, callingUid, string4, callingPid, bundle4));
                        return;
                    }
                    // what 5 needs a non-empty item id and a ResultReceiver, or it is silently
                    // dropped.
                    String string5 = data.getString("data_media_item_id");
                    ResultReceiver resultReceiver3 = (ResultReceiver) data.getParcelable("data_result_receiver");
                    androidx.media3.session.legacy.j0_2 callbacks6 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                    impl.getClass();
                    if (!TextUtils.isEmpty(string5) && resultReceiver3 != null) {
                        androidx.media3.session.legacy.k0_2 owner7 = (androidx.media3.session.legacy.k0_2) impl.a;
                        owner7.h.e(new androidx.media3.session.legacy.y_2(impl, callbacks6, string5, resultReceiver3, 2));
                        return;
                    }
                    return;
                }
                // Unlike what 5, what 4 checks neither the id nor the token before scheduling.
                String string6 = data.getString("data_media_item_id");
                IBinder binder2 = data.getBinder("data_callback_token");
                androidx.media3.session.legacy.j0_2 callbacks7 = new androidx.media3.session.legacy.j0_2(message.replyTo);
                androidx.media3.session.legacy.k0_2 owner8 = (androidx.media3.session.legacy.k0_2) impl.a;
                owner8.h.e(new androidx.media3.session.legacy.y_2(impl, callbacks7, string6, binder2, 1));
                return;
            case 5:
                handleSessionMessage(message);
                return;
            case 6:
                handleBufferMessage(message);
                return;
            case 7:
                handleCodecBufferMessage(message);
                return;
            default:
                // In this mode only what 1 is handled, and every other code goes to the default
                // Handler behaviour.
                if (message.what != 1) {
                    super.handleMessage(message);
                    return;
                }
                i1.BundleUtils bundleUtils = (i1.BundleUtils) this.target;
                // Each pass copies and clears the pending list under lock and delivers outside it.
                // Broadcasts queued during delivery are sent by a later pass of the same message,
                // for example two pending, then one more added by a receiver, then an empty list
                // that ends the loop.
                while (true) {
                    int size2;
                    ux2[] broadcasts;
                    synchronized (bundleUtils.lock) {
                        size2 = bundleUtils.pendingBroadcasts.size();
                        if (size2 <= 0) {
                            return;
                        }
                        broadcasts = new ux2[size2];
                        bundleUtils.pendingBroadcasts.toArray(broadcasts);
                        bundleUtils.pendingBroadcasts.clear();
                    }
                    // Deliver outside the lock.
                    for (int index = 0; index < size2; index++) {
                        ux2 broadcast = broadcasts[index];
                        int receiverCount = ((ArrayList) broadcast.d).size();
                        for (int receiverIndex = 0; receiverIndex < receiverCount; receiverIndex++) {
                            i1.ReceiverRecord record = (i1.ReceiverRecord) ((ArrayList) broadcast.d).get(receiverIndex);
                            // Receivers flagged as removed are skipped, even though they are still
                            // in the broadcast's list.
                            if (!record.removed) {
                                record.receiver.onReceive(bundleUtils.context, (Intent) broadcast.c);
                            }
                        }
                    }
                }
        }
    }

    /**
     * Handler's other send and post methods go through this method, so in mode 4 every message
     * gets the binder caller's uid and pid before it is queued, while other modes pass through
     * unchanged.
     */
    @Override
    public boolean sendMessageAtTime(Message message, long j) {
        int i = this.mode;
        if (i != 4) {
            return super.sendMessageAtTime(message, j);
        }
        Bundle data = message.getData();
        // The library's class loader lets parcelables in the Bundle, such as ResultReceiver,
        // unparcel; getClass() makes a null loader throw here.
        ClassLoader classLoader = androidx.media3.session.legacy.p_2.class.getClassLoader();
        classLoader.getClass();
        data.setClassLoader(classLoader);
        data.putInt("data_calling_uid", Binder.getCallingUid());
        int callingPid = Binder.getCallingPid();
        // A non-positive pid is not stored; an existing value is kept, and if there is none, -1
        // marks it as unknown.
        if (callingPid > 0) {
            data.putInt("data_calling_pid", callingPid);
        } else if (!data.containsKey("data_calling_pid")) {
            data.putInt("data_calling_pid", -1);
        }
        return super.sendMessageAtTime(message, j);
    }

    /**
     * On the looper's own thread the runnable finishes before this returns; from any other thread
     * it is queued and runs later.
     */
    public void runOrPost(Runnable runnable) {
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
