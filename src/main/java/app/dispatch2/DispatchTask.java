/*
 * Packs one deferred call into a `Runnable`: `kind` selects the call, and `target`, `argument` and
 * `callback` hold the values it is cast and applied to. `run` switches on `kind` and does one
 * piece of work per case. Some cases forward to a single method. Others finish a future and pass
 * its outcome on, set a crash-report attribute, start emoji font loading on a given executor,
 * update period tracking, dispatch a request result or error, or release an audio track and shut
 * down a shared executor. Every case returns after its work, so no case falls through to another.
 */
package app.dispatch2;

import app.audio.EmitAllContinuation;
import app.config.ConfigHelper;
import app.crashlytics.CrashController;
import app.crashlytics.CrashReporter;
import app.dispatch.FullScreenContentCallback2;
import app.dispatch.PrefUtils;
import app.emoji.EmojiFontConfig;
import app.emoji.EmojiFontLoader;
import app.emoji.EmojiFontProviders;
import app.emoji.EmojiLoadCallback;
import app.emoji.ExecutorLoadCallback;
import app.futures.AdManagerListener;
import app.futures.AnalyticsLogger;
import app.futures.AuthorViewModel;
import app.futures.ClickableOverlayView;
import app.futures.LayoutActionRunnable;
import app.futures.ReloadContinuation;
import app.media.AdsProvidersManager;
import app.media.RequestSource;
import app.playback.OverlayLayoutHelper;
import app.player.TimelineOwner;
import app.promo.EventDispatcher;
import app.promo.EventSink;
import app.promo.PeriodTracker;
import app.runnables.TaskDispatcher;
import app.support.LogTags;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.media3.session.v5_2;

import com.google.android.gms.internal.ads.et0;
import com.mbridge.msdk.config.dynamic.binddata.wrapper.c_2;
import com.my.target.bb_2;
import com.my.target.common.MyTargetConfig;
import com.my.target.d3_2;
import com.my.target.h0_2;
import com.my.target.h6_2;
import com.my.target.i8_2;
import com.my.target.j7_2;
import com.my.target.l_2;
import com.my.target.lb_2;
import com.my.target.m3_2;
import com.my.target.m_2;
import com.my.target.nativeads.banners.NativeBanner;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.s7_2;
import com.my.target.z1_2;
import com.my.tracker.campaign.CampaignService;

import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import yads.at1;
import yads.bl3;
import yads.bn1;
import yads.bo1;
import yads.cj3;
import yads.cl_2;
import yads.cn1;
import yads.dp1;
import yads.fl3;
import yads.g81;
import yads.hm1;
import yads.jf3;
import yads.l00;
import yads.l51;
import yads.mx0;
import yads.nm;
import yads.ok0;
import yads.pk0;
import yads.tm1;
import yads.ua1;
import yads.ut1;
import yads.va0;
import yads.ym1;

/**
 * Runs one of several deferred calls; {@code kind} selects the call and the other fields hold its
 * receiver and arguments.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object callback;

    public DispatchTask(Object target, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.callback = callback;
    }

    /**
     * Fills the same three fields as the general constructor, typed for the `NativeBanner` call in
     * case 16.
     */
    public DispatchTask(String argument, NativeBanner target, Context callback, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2.a((c_2) this.target, (String) this.argument, this.callback);
                return;
            case 1:
                LayoutActionRunnable future = (LayoutActionRunnable) this.target;
                ClickableOverlayView clickableOverlayView = (AnalyticsLogger) this.argument;
                AuthorViewModel objectView = (AuthorViewModel) this.callback;
                String logTag = LogTags.DEFAULT_TAG;
                Object result;
                try {
                    // Reads the outcome of the source future. Cancellation, failure and success
                    // each end the overlay's pending result in a different way below.
                    result = ReloadContinuation.getDone(future);
                } catch (CancellationException cancelled) {
                    clickableOverlayView.cancel(false);
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        cause = e;
                    }
                    clickableOverlayView.fail(cause);
                    return;
                } catch (RuntimeException e) {
                    clickableOverlayView.fail(e);
                    return;
                } catch (Error e) {
                    clickableOverlayView.fail(e);
                    return;
                }
                try {
                    // A throw from the transform fails the result instead of escaping `run`.
                    clickableOverlayView.complete(objectView.apply(result));
                    return;
                } catch (Throwable t) {
                    clickableOverlayView.fail(t);
                    return;
                }
            case 2:
                ClickableOverlayView analyticsLogger = (AnalyticsLogger) this.target;
                FullScreenContentCallback2 fullScreenContentCallback2 = (FullScreenContentCallback2) this.argument;
                v5_2 pendingResult = (v5_2) this.callback;
                String logTag2 = LogTags.DEFAULT_TAG;
                try {
                    // The callback runs and the result is completed only while `state` is not an
                    // `AdManagerListener`; otherwise the case does nothing.
                    if (!(analyticsLogger.state instanceof AdManagerListener)) {
                        fullScreenContentCallback2.run();
                        analyticsLogger.completeWith(pendingResult);
                        return;
                    }
                    return;
                } catch (Throwable t) {
                    analyticsLogger.fail(t);
                    return;
                }
            // Cases 3 to 22 each cast the three fields to the types their call expects and forward
            // them unchanged.
            case 3:
                at1.a((at1) this.target, (String) this.argument, (Throwable) this.callback);
                return;
            case 4:
                ((bn1) this.target).a((cn1) this.argument, (hm1) this.callback);
                return;
            case 5:
                bo1.a((bo1) this.target, (fl3) this.argument, (bl3) this.callback);
                return;
            case 6:
                ((cj3) this.target).b((mx0) this.argument, (va0) this.callback);
                return;
            case 7:
                ((cl_2) this.target).b((mx0) this.argument, (va0) this.callback);
                return;
            case 8:
                dp1.a((dp1) this.target, (View) this.argument, (nm) this.callback);
                return;
            case 9:
                g81.a((HashSet) this.target, (ua1) this.argument, (jf3) this.callback);
                return;
            case 10:
                ((ok0) this.target).a((pk0) this.argument, (Exception) this.callback);
                return;
            case 11:
                ((tm1) this.target).a((l51) this.argument, (ym1) this.callback);
                return;
            case 12:
                ut1.a((ut1) this.target, (Context) this.argument, (l00) this.callback);
                return;
            case 13:
                ((bb_2) this.target).a((String) this.argument, (Context) this.callback);
                return;
            case 14:
                ((d3_2) this.target).c((h6_2) this.argument, (Context) this.callback);
                return;
            case 15:
                ((i8_2) this.target).a((s7_2) this.argument, (Context) this.callback);
                return;
            case 16:
                j7_2.a((String) this.argument, (NativeBanner) this.target, (Context) this.callback);
                return;
            case 17:
                j7_2.a((String) this.argument, (NativePromoBanner) this.target, (Context) this.callback);
                return;
            case 18:
                ((l_2) this.target).a((com.my.target.t_2) this.argument, (m_2) this.callback);
                return;
            case 19:
                ((l_2) this.target).b((h6_2) this.argument, (Context) this.callback);
                return;
            case 20:
                ((lb_2) this.target).a((Context) this.argument, (h0_2) this.callback);
                return;
            case 21:
                m3_2.c((m3_2) this.target, (h6_2) this.argument, (Context) this.callback);
                return;
            case 22:
                ((z1_2) this.target).c((MyTargetConfig) this.argument, (Context) this.callback);
                return;
            case 23:
                CrashReporter reporter = (CrashReporter) this.target;
                String key = (String) this.argument;
                String value = (String) this.callback;
                CrashController controller = reporter.controller;
                // `getClass()` here serves only as a null check: it throws `NullPointerException`
                // if the reporter has no controller.
                controller.getClass();
                try {
                    // An `IllegalArgumentException` from the attribute store, which the log
                    // message ties to a null key, is handled below, while any other exception
                    // leaves `run`.
                    controller.metadata.attributes.setAttribute(key, value);
                    return;
                } catch (IllegalArgumentException e) {
                    Context context = controller.context;
                    // Debuggable apps rethrow instead of logging.
                    if (context == null || (context.getApplicationInfo().flags & 2) == 0) {
                        Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                        return;
                    } else {
                        throw e;
                    }
                }
            case 24:
                ConfigHelper configHelper = (ConfigHelper) this.target;
                EmojiLoadCallback loadCallback = (EmojiLoadCallback) this.argument;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.callback;
                try {
                    // With no font configuration found, this throws on purpose, so the missing
                    // provider takes the same failure path as a loader error.
                    EmojiFontConfig fontConfig = EmojiFontProviders.find(configHelper.context);
                    if (fontConfig != null) {
                        EmojiFontLoader fontLoader = (EmojiFontLoader) fontConfig.loader;
                        // The executor is set on the loader under the loader's own lock before
                        // `load` starts, so the loader has it when loading begins.
                        synchronized (fontLoader.lock) {
                            fontLoader.executor = threadPoolExecutor;
                        }
                        fontConfig.loader.load(new ExecutorLoadCallback(loadCallback, threadPoolExecutor));
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable t) {
                    loadCallback.onFailed(t);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 25:
                AdsProvidersManager manager = (AdsProvidersManager) this.target;
                com.google.common.collect.g_2.a_2 builder = (com.google.common.collect.g_2.a_2) this.argument;
                OverlayLayoutHelper overlayLayoutHelper = (OverlayLayoutHelper) this.callback;
                EventDispatcher eventDispatcher = (EventDispatcher) manager.eventSink;
                com.google.common.collect.t_2 periods = builder.g();
                PeriodTracker tracker = eventDispatcher.periodTracker;
                TimelineOwner player = eventDispatcher.player;
                // Both `getClass()` calls act as null checks, so a missing player or tracker
                // throws before any tracker field is changed.
                player.getClass();
                tracker.getClass();
                tracker.periods = com.google.common.collect.g_2.s(periods);
                // The first and selected periods are set only for a non-empty list; an empty list
                // leaves them as they were.
                if (!periods.isEmpty()) {
                    tracker.firstPeriod = (OverlayLayoutHelper) periods.get(0);
                    overlayLayoutHelper.getClass();
                    tracker.selectedPeriod = overlayLayoutHelper;
                }
                // The current period is resolved only once and kept on later runs until something
                // else clears it.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodTracker.resolveCurrent(player, tracker.periods, tracker.firstPeriod, tracker.period);
                }
                // Runs last, after the period fields above are updated, so `update` works with the
                // new values.
                tracker.update(player.getCurrentTimeline());
                return;
            case 26:
                RequestSource requestSource = (RequestSource) this.target;
                Pair pair = (Pair) this.argument;
                PrefUtils prefUtils = (PrefUtils) this.callback;
                EventSink eventSink = (EventSink) requestSource.owner.eventSink;
                // The `Pair` carries an `Integer` in `first` and an `OverlayLayoutHelper` in
                // `second`, and both are passed on to the dispatcher together with the extra value
                // from `callback`.
                int intValue = ((Integer) pair.first).intValue();
                OverlayLayoutHelper overlayLayoutHelper2 = (OverlayLayoutHelper) pair.second;
                ((EventDispatcher) eventSink).dispatch(intValue, overlayLayoutHelper2, prefUtils);
                return;
            case 27:
                RequestSource requestSource2 = (RequestSource) this.target;
                Pair pair2 = (Pair) this.argument;
                Exception exception = (Exception) this.callback;
                EventSink eventSink2 = (EventSink) requestSource2.owner.eventSink;
                // Same unpacking as case 26, but the exception from `callback` goes to the
                // dispatcher's error path.
                int intValue2 = ((Integer) pair2.first).intValue();
                OverlayLayoutHelper overlayLayoutHelper3 = (OverlayLayoutHelper) pair2.second;
                ((EventDispatcher) eventSink2).dispatchError(intValue2, overlayLayoutHelper3, exception);
                return;
            case 28:
                AudioTrack audioTrack = (AudioTrack) this.target;
                Handler handler = (Handler) this.argument;
                et0 listener = (et0) this.callback;
                try {
                    // The track is flushed before release. The `finally` below runs even if either
                    // call throws, so the listener post and the release count stay correct.
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The listener is posted only if the handler's thread is still alive, since a
                    // dead looper would not run it.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new TaskDispatcher(13, listener));
                    }
                    // The shared release executor is shut down once the last pending release is done.
                    synchronized (EmitAllContinuation.releaseLock) {
                        // Every release lowers the shared count once, under the shared lock. For
                        // example, with two releases pending, the first leaves 1 and the second
                        // reaches 0 and shuts the executor down.
                        int remaining = EmitAllContinuation.pendingReleases - 1;
                        EmitAllContinuation.pendingReleases = remaining;
                        if (remaining == 0) {
                            ExecutorService executorService = EmitAllContinuation.releaseExecutor;
                            Objects.requireNonNull(executorService);
                            executorService.shutdown();
                            EmitAllContinuation.releaseExecutor = null;
                        }
                    }
                }
            // Any `kind` outside 0 to 28 lands here and is forwarded to `CampaignService.a`.
            default:
                CampaignService campaignService = (CampaignService) this.target;
                CampaignService.a(campaignService, (String) this.argument, (TaskDispatcher) this.callback);
                return;
        }
    }
}
