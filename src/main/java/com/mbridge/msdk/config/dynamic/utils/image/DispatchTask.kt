/*
 * Runs one of many small deferred actions chosen by an integer code, so one Runnable class carries
 * unrelated jobs. Each instance keeps the code and two untyped slots, target and arg. run() casts
 * both slots to the types that code expects, so a code paired with objects of other types fails
 * with ClassCastException when it runs. The jobs include image setup, returning barcode scan
 * results as an activity result, screen tracking, classifying the network connection, delivering
 * video-size and player events, feeding one-shot and set-style value providers, and forwarding to
 * static methods of other classes. Codes 18 and 19 work together: 18 registers a
 * ReceiverDispatcher that carries a TaskGate, and 19 reads that gate back from the dispatcher.
 */
package com.mbridge.msdk.config.dynamic.utils.image

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.util.Log
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.media3.exoplayer.mediacodec.c_2
import androidx.media3.session.t0_2

import com.google.android.gms.internal.ads.a03
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.ads.gk0
import com.google.android.gms.internal.ads.ux2
import com.google.android.gms.internal.ads.xz2

import audio.AudioHolder

import app.callbacks.FavoritePageListener

import capture.ScanOutcome
import capture.ScanSession

import decoding.BarcodeMetadataKey

import events.EventCollector

import gating.Blocker

import inject.ValueSource

import io.appmetrica.analytics.impl.Eb
import io.appmetrica.analytics.impl.L0
import io.appmetrica.analytics.impl.V
import io.appmetrica.analytics.impl.dd_2
import io.appmetrica.analytics.impl.ig_2
import io.appmetrica.analytics.impl.jg
import io.appmetrica.analytics.impl.tg_2
import io.appmetrica.analytics.plugins.PluginErrorDetails

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import playback.Counters
import playback.ErrorNotifier
import playback.MediaFormatData
import playback.PlayerEvent
import playback.PlayerListener
import playback.VideoSizeEvent

import player.PlayerFragment

import provision.DeferredProvider
import provision.LazySetProvider

import app.reader.ReaderFragment

import app.player.listener.ReceiverDispatcher

import render.VideoRenderer

import requests.AdRequestSource
import requests.BackStackListener

import scanning.ScanTask

import screens.ScreenEventListener

import support.AudioInitCallback
import app.support.HandlerHolder
import app.support.LogTags
import support.NetworkTypeResolver
import support.SourceConsumer
import app.support.TaskGate
import support.ValueDispatch

import tracing.TraceManager
import tracing.TracePayload

import updates.StateUpdate

import video.VideoSize

import yads.at1
import yads.b81
import yads.em3
import yads.eo2

class DispatchTask(type: Int, target: Any?, arg: Any?) : Runnable {
    @JvmField
    val arg: Any? = arg

    @JvmField
    val target: Any? = target

    /**
     * Picks the branch in run(): codes 0 to 28 have their own branches, and any other value,
     * negative ones included, falls to the last one.
     */
    @JvmField
    val type: Int = type

    /**
     * Builds a code-1 task with the shape in target and the view in arg, the reverse of the
     * parameter order, because run() reads them that way.
     */
    constructor(imageView: ImageView, shape: com.mbridge.msdk.video.dynview.shape.a_2) : this(1, shape, imageView) {
    }

    private fun runInitTask() {
        val holder = target as g72
        val counters = arg as Counters
        // The empty block only acquires and then releases the monitor of counters, so this thread
        // waits for any thread holding that lock before the counters are passed on.
        synchronized(counters) {}
        val listener = holder.d as PlayerListener
        // static access triggers class initialization
        LogTags.TAG
        val collector = listener.player.eventCollector as EventCollector
        // The event time is taken for the tracker's current period when the task runs, not when it
        // was created.
        val eventTime = collector.createEventTime(
            collector.periodTracker.currentPeriod
        )
        val callback = FavoritePageListener(eventTime, counters)
        collector.sendEvent(eventTime, 1020, callback)
    }

    private fun runProvideTask() {
        val provider = target as DeferredProvider
        val source = arg as ValueSource
        // delegate holds NOT_PROVIDED until the first run replaces it, so a second run on the same
        // provider throws here.
        if (provider.delegate !== DeferredProvider.NOT_PROVIDED) {
            throw IllegalStateException("provide() can be called only once.")
        } else {
            // Clearing handler and setting delegate under one lock means code that synchronizes on
            // the provider sees either the old handler or the new delegate, never a mix. The
            // handler is called only after the lock is released.
            val handler = synchronized(provider) {
                val previous = provider.handler
                provider.handler = null
                provider.delegate = source
                previous
            }
            handler.handle(source)
        }
    }

    private fun runAddTask() {
        val provider = target as LazySetProvider
        val source = arg as ValueSource
        // While values is null the source is queued unresolved in providers. Once values exists,
        // source.get() is called at once and only its result is stored. Both paths run under the
        // provider lock, so a source never lands in both.
        synchronized(provider) {
            if (provider.values == null) {
                provider.providers.add(source)
            } else {
                provider.values.add(source.get())
            }
        }
    }

    public override fun run() {
        when (type) {
            0 -> {
                b_2.b(target as Array<Bitmap>, arg as ImageView)
                return
            }

            1 -> {
                b_2.i(arg as ImageView, target as com.mbridge.msdk.video.dynview.shape.a_2)
                return
            }

            2 -> {
                val scanTask = target as ScanTask
                val outcome = arg as ScanOutcome
                val decoded = outcome.result
                val session = scanTask.session as ScanSession
                val activity = session.activity
                var imagePath: String? = null
                // The frame is saved only when the session asks for it; otherwise no
                // SCAN_RESULT_IMAGE_PATH extra is added.
                if (session.saveImage) {
                    val frame = outcome.frame
                    val buffer = frame.buffer
                    val rotation = frame.rotation
                    val rect = Rect(0, 0, buffer.width, buffer.height)
                    val yuvImage = YuvImage(buffer.data, frame.format, buffer.width, buffer.height, null as IntArray?)
                    val stream = ByteArrayOutputStream()
                    // The YUV frame is compressed to JPEG at quality 90 first because
                    // BitmapFactory decodes encoded images, not raw YUV data.
                    yuvImage.compressToJpeg(rect, 90, stream)
                    val bytes = stream.toByteArray()
                    val options = BitmapFactory.Options()
                    // A sample size of 2 halves each side, so a 1280×720 frame decodes to 640×360
                    // and takes a quarter of the memory.
                    options.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeByteArray(
                        bytes,
                        0,
                        bytes.size,
                        options
                    )
                    // Rotation is applied to the decoded bitmap, so a 640×360 frame turned by 90
                    // degrees comes out 360×640.
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        val width = bitmap.width
                        val height = bitmap.height
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
                    }
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val fileStream = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)
                        fileStream.close()
                        imagePath = file.absolutePath
                    } catch (ignoredException: IOException) {
                        Log.w("i", "Unable to create temporary file and store bitmap! " + ignoredException)
                        imagePath = null
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(524288)
                intent.putExtra("SCAN_RESULT", decoded.text)
                intent.putExtra("SCAN_RESULT_FORMAT", decoded.format.toString())
                val rawBytes = decoded.rawBytes
                // A null or empty raw byte array adds no extra.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val map = decoded.metadata
                if (map != null) {
                    if (map.containsKey(BarcodeMetadataKey.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            map[BarcodeMetadataKey.UPC_EAN_EXTENSION].toString()
                        )
                    }
                    val number = map[BarcodeMetadataKey.ORIENTATION] as Number?
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.toInt())
                    }
                    val level = map[BarcodeMetadataKey.ERROR_CORRECTION_LEVEL] as String?
                    if (level != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", level)
                    }
                    val iterable = map[BarcodeMetadataKey.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (iterable != null) {
                        // Each segment gets its own numbered extra starting at 0, so two segments
                        // become SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                        var segmentIndex = 0
                        for (segment in iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$segmentIndex", segment)
                            segmentIndex = segmentIndex + 1
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
                }
                // The result is set before closeAndFinish, so it is already in place when the
                // activity ends.
                activity.setResult(-1, intent)
                session.closeAndFinish()
            }

            3 -> {
                val holder = target as xz2
                val dispatchTask = arg as DispatchTask
                (holder.e as Blocker).block()
                val lockOwner = holder.d as a03
                synchronized(lockOwner.b) {
                    lockOwner.b()
                    dispatchTask.run()
                }
            }

            4 -> {
                val codecRenderer = target as c_2
                val format = arg as MediaFormatData
                codecRenderer.E.set(codecRenderer.t(format, codecRenderer.y, 0))
            }

            5 -> (target as SourceConsumer).accept(arg as AdRequestSource)
            6 -> (target as BackStackListener).onUpdate(arg as StateUpdate)
            7 -> {
                val manager = target as TraceManager
                val payload = arg as TracePayload
                // static access triggers class initialization
                TraceManager.logger
                manager.record(payload.key, payload.value)
            }

            8 -> com.mbridge.msdk.config.component.pipeline.a_2.c(
                target as com.mbridge.msdk.config.component.pipeline.a_2,
                arg as com.mbridge.msdk.config.component.base.b_2
            )

            9 -> Eb.a(target as Eb, arg as V)
            10 -> L0.a(target as L0, arg as PluginErrorDetails)
            11 -> dd_2.a(target as dd_2, arg as List<*>)
            12 -> ig_2.a(target as jg, arg as tg_2)
            13 -> jg.b(target as tg_2, arg as Throwable)
            14 -> {
                val fragment = target as Fragment
                val fragmentManager = arg as FragmentManager
                // Only the first matching type is tracked. A fragment of none of the three types
                // logs nothing, and neither does a player or reader fragment without a book.
                if (fragment is ScreenEventListener) {
                    fragment.trackScreen(fragmentManager.H(), "screen")
                } else if (fragment is PlayerFragment) {
                    val entryCount = fragmentManager.H()
                    val book = fragment.book
                    if (book != null) {
                        fragment.trackingUtils.logScreen(book.id, entryCount, "screen", "player", "book_id")
                    }
                } else if (fragment is ReaderFragment) {
                    val entryCount = fragmentManager.H()
                    val book = fragment.book
                    if (book != null) {
                        fragment.trackingUtils.logScreen(book.id, entryCount, "screen", "reader", "book_id")
                    }
                }
            }

            15 -> {
                val context = target as Context
                val callback = arg as AudioInitCallback
                // The manager is stored before onReady, so the callback can already read
                // AudioHolder.audioManager; the value is null when getSystemService returns none.
                AudioHolder.audioManager = context.getSystemService("audio") as AudioManager?
                callback.onReady()
            }

            16 -> com.mbridge.msdk.config.manager.a_2.c(target as String, arg as String)
            17 -> {
                val holder = target as gk0
                // The new value replaces holder.f even when no update gets posted.
                val value = (arg as t0_2).apply_2(holder.f)
                holder.f = value
                val update = ValueDispatch(holder, value, 1)
                val handlerHolder = holder.c as HandlerHolder
                // The update is posted only while the handler's looper thread is alive; once that
                // thread has ended, the change is dropped instead of queued.
                if (handlerHolder.handler.looper.thread.isAlive) {
                    handlerHolder.post(update)
                }
            }

            18 -> {
                val gate = target as TaskGate
                val context = arg as Context
                val intentFilter = IntentFilter()
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // The ReceiverDispatcher holds the gate as its target, and code 19 reads it back
                // on each broadcast.
                context.registerReceiver(
                    ReceiverDispatcher(
                        12,
                        gate
                    ), intentFilter
                )
            }

            19 -> {
                val dispatcher = target as ReceiverDispatcher
                val context = arg as Context
                val gate = dispatcher.target as TaskGate
                val connectivityManager =
                    context.getSystemService("connectivity") as ConnectivityManager?
                // maps the active connection to a network type code, 0 when it cannot be read
                var networkType = 0
                if (connectivityManager != null) {
                    var networkInfo: NetworkInfo? = null
                    var accessDenied = false
                    try {
                        networkInfo = connectivityManager.activeNetworkInfo
                    } catch (ignored: SecurityException) {
                        accessDenied = true
                    }
                    if (!accessDenied) {
                        // A missing or disconnected network gives 1. A connected network of type 1
                        // gives 2, and types 0, 4 and 5 are split by subtype: subtype 13 gives 5,
                        // and subtype 20 gives 9 from SDK 29 on but 0 before that.
                        networkType = if (networkInfo == null || !networkInfo.isConnected) {
                            1
                        } else {
                            when (networkInfo.type) {
                                1 -> 2
                                0, 4, 5 -> when (networkInfo.subtype) {
                                    1, 2 -> 3
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    13 -> 5
                                    18 -> 2
                                    20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                                    else -> 6
                                }

                                6 -> 5
                                9 -> 7
                                else -> 8
                            }
                        }
                    }
                }
                // On SDK 31 and later a result of 5 is not stored directly;
                // NetworkTypeResolver.resolve receives the context and gate instead, so a type-0
                // connection with subtype 13 goes there.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    NetworkTypeResolver.resolve(context, gate)
                } else {
                    gate.setNetworkType(networkType)
                }
            }

            20 -> {
                val holder = target as ux2
                val videoSize = arg as VideoSize
                (holder.d as VideoRenderer).listener.onVideoSizeChanged(videoSize)
            }

            21 -> {
                val holder = target as g72
                val event = arg as PlayerEvent
                val listener = holder.d as PlayerListener
                // static access triggers class initialization
                LogTags.TAG
                ErrorNotifier.deliver(listener.player.eventSink, event)
            }

            22 -> {
                val holder = target as g72
                val videoSize = arg as VideoSize
                val listener = holder.d as PlayerListener
                // static access triggers class initialization
                LogTags.TAG
                val player = listener.player
                // The size is stored on the player before event 25 goes out, so listeners that
                // read player.videoSize during the event see the new value.
                player.videoSize = videoSize
                player.listeners.send(25, VideoSizeEvent(videoSize))
            }

            23 -> runInitTask()
            24 -> runProvideTask()
            25 -> runAddTask()
            // These three calls differ only in arg's type, which picks the at1.a overload.
            26 -> at1.a(target as at1, arg as eo2)
            27 -> at1.a(target as at1, arg as Map<*, *>)
            28 -> at1.a(target as at1, arg as Throwable)
            else -> b81.a(target as b81, arg as em3)
        }
    }
}
