/*
 * Packs seventeen numbered jobs plus a default into one Runnable. The int selector picks a branch,
 * and the single payload is cast to whatever type that branch needs, so the two must be created as
 * a matching pair. The heavier branches do these jobs: step spring animations for one frame and
 * request the next frame, load an emoji font and report to a listener, tear down held full-screen
 * ads, get an audio session id and post it to a handler thread, deliver a player message, and
 * flush a pending event batch. Most other branches make one or two calls on the payload.
 */
package app.runnables;

import app.dispatch.GenreViewModel;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.widget.Toast;

import androidx.appcompat.widget.b4_2;
import androidx.collection.SimpleArrayMap;
import androidx.media3.exoplayer.ExoPlaybackException;

import tracing.TraceState;

import com.zenvivex.mirelia.R;
import com.google.android.gms.internal.ads.et0;
import com.google.android.gms.internal.ads.gk0;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.my.target.common.MyTargetContentProvider;
import com.my.target.common.views.StarsRatingView;
import com.my.tracker.campaign.CampaignService;
import com.yandex.div.core.view2.errors.VariableMonitorView;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import frames.FrameCallback;

import app.support.AppLog;
import app.support.HandlerHolder;
import app.support.LogTags;
import app.support.SessionUpdate;


import app.ads.FullScreenAdManager;

import animation.AnimationHandler;
import animation.DynamicAnimation;
import animation.MotionState;
import animation.SpringForce;

import listeners.AnimationUpdateListener;
import listeners.EventConsumer;

import app.emoji.EmojiFontConfig;
import app.emoji.EmojiFontLoader;
import app.emoji.EmojiInitListener;
import app.emoji.EmojiMetadataReader;

import audio.AudioServices;

import player.AudioSessionInitializer;
import player.ItemHolder;
import player.PlayerMessage;

import app.promo.EventAction;
import app.promo.EventDispatcher;
import app.promo.PromoAction;

import analytics.event.EventBatch;
import analytics.event.EventSink;

import playback.PlaybackTracker;
import playback.PlayerState;

import app.chapters.PlayerFragment;

import typeface.FontFileUtil;
import typeface.TypefaceCompat;
import typeface.TypefaceCompatBase;

import metadata.EmojiMetadataRepo;

import fonts.FontInfo;

import trace.TraceCompat;

import network.NetworkMonitor;

// Runs one of several unrelated tasks on the payload, chosen by selector.
public final class TaskDispatcher implements Runnable {
    final public int selector;
    /**
     * Its runtime type must match the branch picked by selector. A wrong pairing shows up only as
     * a ClassCastException when run() executes.
     */
    final public Object payload;

    public TaskDispatcher(int selector, Object payload) {
        this.selector = selector;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int selector = (this.selector);
        switch(selector) {
            case 0:
                VariableMonitorView.a((VariableMonitorView) this.payload);
                break;
            case 1: {
                FullScreenAdManager adManager = (FullScreenAdManager) payload;
                // Acts only while the ad has not been shown. It marks the manager stopped and not
                // loading. Then, for each of the seven ad fields, it detaches the listener or
                // callback before dropping the reference.
                if (!adManager.shown) {
                    adManager.stopped = true;
                    adManager.loading = false;

                    if (adManager.yandexAppOpenAd != null) {
                        adManager.yandexAppOpenAd.setAdEventListener(null);
                    }

                    adManager.yandexAppOpenAd = null;
                    if (adManager.admobAppOpenAd != null) {
                        adManager.admobAppOpenAd.setFullScreenContentCallback(null);
                    }

                    adManager.admobAppOpenAd = null;
                    if (adManager.yandexInterstitialAd != null) {
                        adManager.yandexInterstitialAd.setAdEventListener(null);
                    }

                    adManager.yandexInterstitialAd = null;
                    if (adManager.yandexRewardedAd != null) {
                        adManager.yandexRewardedAd.setAdEventListener(null);
                    }

                    adManager.yandexRewardedAd = null;
                    if (adManager.admobRewardedAd != null) {
                        adManager.admobRewardedAd.setFullScreenContentCallback(null);
                    }

                    adManager.admobRewardedAd = null;
                    if (adManager.admobInterstitialAd != null) {
                        adManager.admobInterstitialAd.setFullScreenContentCallback(null);
                    }

                    adManager.admobInterstitialAd = null;
                    if (adManager.admobRewardedInterstitialAd != null) {
                        adManager.admobRewardedInterstitialAd.setFullScreenContentCallback(null);
                    }

                    adManager.admobRewardedInterstitialAd = null;
                    // The manager's listener, when set, is told through onAdStarted after the
                    // teardown. If the ad was already shown, this branch does nothing at all.
                    if (adManager.listener != null) {
                        adManager.listener.onAdStarted();
                    }
                }
                break;
            }
            case 2:
                (( MyTargetContentProvider)payload).a();
                break;
            case 3: {
                // The handler is reached through the payload's owner. Both times below come from
                // SystemClock.uptimeMillis, so delays and lastUpdate share one clock base.
                AnimationHandler animationHandler = (AnimationHandler) ((AnimationHandler) payload).owner.handler;
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animations = animationHandler.animations;
                long currentTime = SystemClock.uptimeMillis();
                int index = 0;

                while (index < animations.size()) {
                    DynamicAnimation anim = (DynamicAnimation) animations.get(index);
                    frame:
                    {
                        // Null slots are skipped. An entry in timestamps holds the time before
                        // which the animation must not step.
                        if (anim != null) {
                            SimpleArrayMap<Object, Long> delays = animationHandler.timestamps;
                            Long delay = delays.get(anim);
                            if (delay != null) {
                                // Still waiting for its start delay to pass.
                                if (delay >= currentTime) {
                                    break frame;
                                }

                                // Once the delay has passed, its entry is dropped, so later frames
                                // skip this check.
                                delays.remove(anim);
                            }

                            long timeSinceStart = anim.lastUpdate;
                            // A lastUpdate of 0 marks the first frame. The time is recorded and
                            // the current value is pushed out unchanged, with no spring step and
                            // no finish check.
                            if (timeSinceStart == 0L) {
                                anim.lastUpdate = frameTime;
                                anim.update(anim.value);
                            } else {
                                anim.lastUpdate = frameTime;
                                float timeDelta = DynamicAnimation.getInstance().timeScale;
                                // Elapsed time is divided by the global time scale. A scale of 0
                                // gives 2147483647 instead of dividing by zero. Example: 16 ms
                                // since the last frame at scale 0.5 gives a 32 ms step, and at
                                // scale 2 it gives 8 ms.
                                long timeDeltaLong = timeDelta == 0.0F ? 2147483647L : (long) ((float) (frameTime - timeSinceStart) / timeDelta);
                                boolean currentAnimFinished = true;
                                // needsInit jumps straight to the end. Any pending final position
                                // is applied first, then the value snaps to it with zero velocity,
                                // and the animation counts as finished this frame.
                                if (anim.needsInit) {
                                    if (anim.pendingFinal != Float.MAX_VALUE) {
                                        anim.spring.finalPosition = anim.pendingFinal;
                                        anim.pendingFinal = Float.MAX_VALUE;
                                    }

                                    anim.value = (float) anim.spring.finalPosition;
                                    anim.velocity = 0.0F;
                                    anim.needsInit = false;
                                } else {
                                    // A final position changed mid-flight splits the step in half.
                                    // The spring is solved toward the old target for the first
                                    // half, then retargeted and solved from that midpoint for the
                                    // second. Integer halving drops an odd millisecond, so a 33 ms
                                    // step runs as 16 plus 16.
                                    if (anim.pendingFinal != Float.MAX_VALUE) {
                                        long halfTimeDelta = timeDeltaLong / 2L;
                                        MotionState state = anim.spring.solve(anim.value, anim.velocity, halfTimeDelta);
                                        SpringForce spring = anim.spring;
                                        spring.finalPosition = anim.pendingFinal;
                                        anim.pendingFinal = Float.MAX_VALUE;
                                        MotionState res = spring.solve(state.position, state.velocity, halfTimeDelta);
                                        anim.value = res.position;
                                        anim.velocity = res.velocity;
                                    } else {
                                        MotionState state = anim.spring.solve(anim.value, anim.velocity, timeDeltaLong);
                                        anim.value = state.position;
                                        anim.velocity = state.velocity;
                                    }

                                    // The value is kept inside the min and max range before the
                                    // settle test.
                                    anim.value = Math.max(anim.value, anim.minValue);
                                    anim.value = Math.min(anim.value, anim.maxValue);
                                    SpringForce force = anim.spring;
                                    // Settled once both velocity and distance to the final position are under the thresholds.
                                    if (Math.abs(anim.velocity) < force.velocityThreshold && Math.abs(anim.value - (float) force.finalPosition) < force.valueThreshold) {
                                        // A settled animation snaps exactly onto the final
                                        // position with zero velocity. Otherwise it is marked
                                        // unfinished and steps again on a later frame.
                                        anim.value = (float) anim.spring.finalPosition;
                                        anim.velocity = 0.0F;
                                    } else {
                                        currentAnimFinished = false;
                                    }
                                }

                                // Clamped again after either branch, including the needsInit snap,
                                // then passed to update so the property sees this frame's value.
                                anim.value = Math.min(anim.value, anim.maxValue);
                                anim.value = Math.max(anim.value, anim.minValue);
                                anim.update(anim.value);
                                // On finish, the animation leaves the handler from
                                // DynamicAnimation.getInstance(). Its delay entry is removed, and
                                // its list slot is set to null with needsCleanup raised rather
                                // than removed outright, so the list is compacted in one later
                                // pass. lastUpdate goes back to 0, so a restart begins with a
                                // first-frame pass.
                                if (currentAnimFinished) {
                                    ArrayList  defaultListeners = anim.listeners;
                                    anim.pendingRemoval = false;
                                    AnimationHandler handler =  DynamicAnimation.getInstance();
                                    handler.timestamps.remove(anim);
                                    ArrayList array = handler.animations;
                                    int indexInArray = array.indexOf(anim);
                                    if (indexInArray >= 0) {
                                        array.set(indexInArray, null);
                                        handler.needsCleanup = true;
                                    }

                                    anim.lastUpdate = 0L;
                                    anim.active = false;

                                    // Each non-null listener gets the final value through
                                    // onAnimationUpdate.
                                    for(int i = 0; i < defaultListeners.size(); ++i) {
                                        if (defaultListeners.get(i) != null) {
                                            ((AnimationUpdateListener)defaultListeners.get(i)).onAnimationUpdate(anim.value);
                                        }
                                    }

                                    // Null listener entries are pruned back to front, so a removal
                                    // does not shift the indices still to be checked.
                                    for(int i = defaultListeners.size() - 1; i >= 0; --i) {
                                        if (defaultListeners.get(i) == null) {
                                            defaultListeners.remove(i);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    ++index;
                }

                // Compacts the list by removing null slots back to front, then clears the flag. An
                // empty list on API 33 or later triggers the sdkHook idle call.
                if (animationHandler.needsCleanup) {
                    for(index = animations.size() - 1; index >= 0; --index) {
                        if (animations.get(index) == null) {
                            animations.remove(index);
                        }
                    }

                    if (animations.size() == 0) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            animationHandler.sdkHook.onIdle();
                        }
                    }

                    animationHandler.needsCleanup = false;
                }

                // While any animation remains, another frame callback is posted to the
                // choreographer. With an empty list none is posted, which ends the frame cycle.
                if (animations.size() > 0) {
                    animationHandler.scheduler.choreographer.postFrameCallback(new FrameCallback( animationHandler.dispatcher));
                }
                break;
            }
            case 4:
                ((CarouselLayoutManager) payload).notifyItemSizeChanged();

                break;
            case 5:
                (( StarsRatingView)payload).a();
                break;
            case 6: {
                EmojiFontLoader emojiFontLoaderObj = (EmojiFontLoader) payload;
                // With no listener there is nothing to report to, so the load is skipped and
                // finish is not called.
                synchronized (emojiFontLoaderObj.lock) {
                    if (emojiFontLoaderObj.listener == null) {
                        return;
                    }
                }

                Throwable maybeException;
                try {
                    FontInfo fonts = emojiFontLoaderObj.fetchFonts();
                    int resultCode = fonts.resultCode;
                    if (resultCode == 2) {
                        synchronized (emojiFontLoaderObj.lock) {
                        }
                    }

                    // Any non-zero result code, 2 included, becomes an exception that the outer
                    // catch passes to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    EmojiMetadataRepo meta;
                    try {
                        int traceState = TraceState.value;
                        // Trace sections nest per thread, so each beginSection below pairs with
                        // one endSection on every path. The finally closes createFromFontInfo, the
                        // inner catch closes MetadataRepo.create before rethrowing, and the outer
                        // catch closes buildTypeface. On success, the two endSection calls after
                        // the metadata build close them in reverse order.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        EmojiFontConfig config = emojiFontLoaderObj.config;
                        Context context = emojiFontLoaderObj.context;
                        FontInfo[] fontInfos = new FontInfo[]{fonts};
                        TypefaceCompatBase compatImpl = TypefaceCompat.impl;
                        TraceCompat.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceCompat.impl.createFromFontInfo(context, fontInfos, 0);
                        } finally {
                            Trace.endSection();
                        }

                        MappedByteBuffer buffer = FontFileUtil.mapFontFile(emojiFontLoaderObj.context, fonts.uri);
                        // A missing mapped buffer or typeface aborts with an exception, which ends
                        // up in onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            meta = new EmojiMetadataRepo(typeface, EmojiMetadataReader.read(buffer));
                        } catch (Throwable createError) {
                            traceState = TraceState.value;
                            Trace.endSection();
                            throw createError;
                        }
                        Trace.endSection();
                    } catch (Throwable buildError) {
                        int traceState = TraceState.value;
                        Trace.endSection();
                        throw buildError;
                    }

                    Trace.endSection();
                    // The listener is read again under the lock, since it may differ from the
                    // early check. If it is null at this point, the loaded metadata is dropped.
                    synchronized (emojiFontLoaderObj.lock) {
                        EmojiInitListener listener = emojiFontLoaderObj.listener;
                        if (listener != null) {
                            listener.onLoaded(meta);
                        }
                    }

                    // finish runs on both the success and failure paths, but only after the
                    // listener has been notified.
                    emojiFontLoaderObj.finish();
                    return;
                } catch (Throwable loadError) {
                    // Catching Throwable means errors as well as exceptions reach onFailed instead
                    // of escaping run().
                    maybeException = loadError;
                }

                synchronized (emojiFontLoaderObj.lock) {
                    EmojiInitListener listener = emojiFontLoaderObj.listener;
                    if (listener != null) {
                        listener.onFailed(maybeException);
                    }
                }

                emojiFontLoaderObj.finish();
                break;
            }
            case 7: {
                AudioSessionInitializer audioSessionInitializerObj;
                audioSessionInitializerObj = (AudioSessionInitializer) payload;
                gk0 sessionInfo;
                sessionInfo = audioSessionInitializerObj.sessionInfo;
                Context context;
                context = audioSessionInitializerObj.context;
                String tag;
                tag = LogTags.audio;
                int sessionId;
                // generateAudioSessionId returns -1 on failure. That is mapped to 0 before being
                // stored and posted.
                sessionId = AudioServices.getAudioManager(context).generateAudioSessionId();
                if (sessionId == -1) {
                    sessionId = 0;
                }

                Integer boxedSessionId;
                boxedSessionId = (Integer) sessionId;
                sessionInfo.f = boxedSessionId;
                SessionUpdate update;
                update = new SessionUpdate(sessionInfo, boxedSessionId, 0);
                HandlerHolder holder = (HandlerHolder) sessionInfo.c;
                Looper looper = holder.handler.getLooper();
                // The update is posted only if the handler's looper thread is still alive.
                // Otherwise the id is stored but no update is posted.
                if (looper.getThread().isAlive()) {
                    holder.post(update);
                }
                break;
            }
            case 8: {
                // The dispatcher comes from the held item, not from the payload itself.
                ItemHolder media = (ItemHolder) payload;
                EventDispatcher dispatcher = (EventDispatcher) media.dispatcher;
                dispatcher.dispatch(dispatcher.currentSession(), 1034,new EventConsumer(25));
                break;
            }
            case 9:
                deliverMessage();
                return;
            case 10: {
                EventDispatcher dispatcher = (EventDispatcher) payload;
                // After dispatching event 1028 to the current session, the queue is flushed right
                // away.
                dispatcher.dispatch(dispatcher.currentSession(), 1028,new EventAction(6));
                dispatcher.queue.flush();

                break;
            }
            case 11: {
                PlayerFragment fragment = (PlayerFragment) payload;
                fragment.bubbleShown = false;
                fragment.hideAdsBubble();
                break;
            }
            case 12:
                flushPending();
                break;
            case 13:
                ((et0) payload).f(-1, new PromoAction(19));
                break;
            case 14: {
                PlaybackTracker tracker = (PlaybackTracker) payload;
                // Once idleTime reaches 300000, the session state is flagged as timed out and the
                // counter restarts from zero.
                if (tracker.idleTime >= 300000L) {
                    ((PlayerState) tracker.session.state).idleTimeout = true;
                    tracker.idleTime = 0L;
                }

                break;
            }
            case 15:
                ((b4_2) payload).a();
                break;
            case 16:
                (( CampaignService)payload).stopSelf();
                break;
            // Any selector outside 0 to 16 lands here. It treats the payload as a NetworkMonitor
            // and shows a short no-network toast using its context.
            default:
                Toast.makeText( ((NetworkMonitor) payload).context, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a selector-8 task with the holder as payload. The int argument does not change the
     * result.
     */
    public TaskDispatcher(ItemHolder boundMedia, int dummy) {
        this(8, boundMedia);
    }

    /**
     * Builds a selector-9 task whose payload is the message. The holder argument is not stored.
     */
    public TaskDispatcher(ItemHolder boundMedia, PlayerMessage message) {

        this(9, message);
    }

    /**
     * Runs the message's target handler on the calling thread. It marks the message processed in a
     * finally, so the flag is set even if handleMessage throws.
     */
    private final void deliverMessage() {
        PlayerMessage message = (PlayerMessage) payload;
        try {
            synchronized(message) {
            }

            try {
                (message.target).handleMessage(message.type, message.payload);
            } finally {
                message.markProcessed(true);
            }

        } catch (ExoPlaybackException e) {
            // An ExoPlaybackException is logged and rethrown unchecked, since run() cannot throw
            // checked exceptions.
            AppLog.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the view model's lock reference first. Then, while holding the view model's monitor,
     * it takes a map of the pending batch only if its mark is set.
     */
    private final void flushPending() {
        GenreViewModel viewModel = (GenreViewModel) payload;

        ((AtomicReference)(viewModel.lock)).set(null);

        Map batch = null;
        synchronized(viewModel) {
            if (((AtomicMarkableReference)(viewModel.pending)).isMarked()) {
                EventBatch current = (EventBatch)((AtomicMarkableReference) (viewModel.pending)).getReference();
                batch = current.toMap();
                AtomicMarkableReference pending = (AtomicMarkableReference) viewModel.pending;
                EventBatch reference = (EventBatch)pending.getReference();
                // The mark is cleared but the same batch object is kept, so a second call with no
                // new mark finds nothing to send.
                pending.set(reference, false);

            }
        }

        // The sink is called after the monitor is released, using the map taken under the lock.
        if (batch != null) {

                EventSink sink = (EventSink) viewModel.sink;
                sink.delegate.record(sink.key, batch, viewModel.payload);

        }
    }
}
