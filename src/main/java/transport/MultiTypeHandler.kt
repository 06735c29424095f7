/*
 * Implements many single-method callback interfaces in one class. Each override casts the stored
 * target, and usually its argument, to the type that call expects and forwards to it, so a target
 * of the wrong class throws ClassCastException. The longest path posts a gzipped JSON log batch
 * over HTTP and maps the outcome to a status, an optional redirect and a next-request value. Other
 * paths append subtitle samples, build track candidates, push inset padding to child views and
 * send a messaging token.
 */
package transport

import android.app.usage.UsageStatsManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Display
import android.view.View

import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.internal.ads.v6_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.q_2
import com.google.common.collect.t_2
import com.google.firebase.encoders.EncodingException
import com.google.firebase.messaging.FirebaseMessaging

import graphics.InsetsValue

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.J5
import io.appmetrica.analytics.impl.d2_2
import io.appmetrica.analytics.impl.v2_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import json.JsonEncoderConfig
import json.JsonStreamWriter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import layout.PaddingDispatcher
import layout.PaddingReceiver

import logging.Logging

import media.MediaTrackGroup

import model.LogBatch
import model.LogBatchResponse

import request.TransportRequest

import results.TaskInput
import results.TaskResult

import subtitle.CueSample
import subtitle.CueSerializer
import subtitle.SubtitleSink
import subtitle.TimedCues

import tasks.ContinuationListener
import tasks.PendingTask
import tasks.TaskContinuation
import tasks.TaskExecutorHolder
import tasks.TaskFactory

import trackselection.SelectionParameters
import trackselection.TrackCandidate
import trackselection.TrackInfoFactory

import util.ValueConsumer

import view.InsetsListener
import view.WindowInsetsWrapper

import yads.`as`
import yads.ac2
import yads.bw0
import yads.e73
import yads.ho1
import yads.ig0
import yads.ik1
import yads.km
import yads.kz
import yads.me2
import yads.mf1
import yads.mx0
import yads.n91
import yads.oj3
import yads.op2
import yads.ph3
import yads.q20
import yads.qp
import yads.qv2
import yads.sx0
import yads.t31
import yads.ta0
import yads.ts1
import yads.tu0
import yads.uh3
import yads.vk1
import yads.vr0
import yads.wk1
import yads.wn0
import yads.wy0
import yads.xj2
import yads.xk3
import yads.yj2

/**
 * The type field selects a branch only in accept, apply and invoke, and every other method relies
 * on target alone.
 */
class MultiTypeHandler(
    val type: Int,
    val target: Any?
) :
    ActivationBarrierCallback,
    FunctionWithThrowable<Any?, Any?>,
    InsetsListener,
    TrackInfoFactory,
    OnCompleteListener<Any?>,
    TaskContinuation<Any?, Any?>,
    ValueConsumer<Any?>,
    ho1,
    yj2,
    vr0,
    xk3,
    op2,
    ac2,
    ta0,
    kz,
    qp,
    wy0,
    t31,
    ph3,
    vk1,
    mf1,
    `as` {

    override fun a(o: Any?): Int {
        return wk1.a(target as mx0, o as ik1)
    }

    override fun accept(value: Any?) {
        // Type 7 always appends the sample, then writes it at once when the limit equals
        // -9223372036854775807 or the cue ends at or after the limit; with a limit of 5000000, a
        // cue ending at 4000000 is only appended, while one ending at 6000000 is also written.
        when (type) {
            7 -> {
                target as SubtitleSink
                value as TimedCues

                // The sample pairs the cue start time with the encoded cue list and its duration.
                val inputBuffer =
                    CueSample(
                        value.startTimeUs,
                        CueSerializer.encode(value.cues, value.durationUs)
                    )
                target.samples.add(inputBuffer)
                val inputTimeLimitUs = target.timeLimitUs
                if (inputTimeLimitUs == -9223372036854775807L ||
                    value.endTimeUs >= inputTimeLimitUs
                ) {
                    target.writeSample(inputBuffer)
                }
            }

            else -> {
                (target as com.google.common.collect.g_2.a_2<Any?>).c(value as TimedCues)
            }
        }
    }

    override fun apply(o: Any?): Any? {
        // Type 2 passes the target and a UsageStatsManager to v2_2.c, and every other type calls a
        // on the sx0 target with an e73.
        return when (type) {
            2 -> {
                v2_2.c(target as d2_2, o as UsageStatsManager)
            }

            else -> {
                target as sx0
                target.a(o as e73)
            }
        }
    }

    fun b(defaultDisplay: Display) {
        (target as uh3).a(defaultDisplay)
    }

    override fun createTrackInfos(i: Int, trackGroups: MediaTrackGroup, iArr: IntArray?): t_2<*> {
        target as SelectionParameters
        val builder = com.google.common.collect.g_2.a_2<Any?>()
        // Builds one TrackCandidate per track in index order, each with the group index i, the
        // selection parameters and that track's iArr entry; iArr must be non-null and hold at
        // least trackGroups.length entries.
        for (trackIndex in 0 until trackGroups.length) {
            builder.c(TrackCandidate(i, trackGroups, trackIndex, target, iArr!![trackIndex]))
        }
        return builder.g()
    }

    @Throws(IOException::class)
    fun d(l: TransportRequest): v6_2 {
        target as TransportBackend
        val url = l.url as URL
        val tag = Logging.prefixedTag("CctTransportBackend")
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val urlConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 s, while the read timeout comes from the backend.
        urlConnection.connectTimeout = 30000
        urlConnection.readTimeout = target.readTimeout
        urlConnection.doOutput = true
        // With redirects not followed, a 301, 302 or 307 reaches the redirect check below instead
        // of being handled by the connection.
        urlConnection.instanceFollowRedirects = false
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        // This header matches the body, which is written through GZIPOutputStream below.
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = l.apiKey as String?
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Failures while opening or writing the body return before any response is read.
        // ConnectException and UnknownHostException are caught before the broader IOException, so
        // they yield 500 instead of 400.
        try {
            urlConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use {
                    val payload = l.payload as LogBatch
                    val writer = BufferedWriter(OutputStreamWriter(it))
                    val config = target.encoderHolder.config as JsonEncoderConfig
                    val jsonWriter = JsonStreamWriter(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    jsonWriter.write(payload)
                    // Finishing the JSON and flushing the buffered writer must happen before use
                    // closes the gzip stream, or buffered characters would not reach it.
                    jsonWriter.finish()
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Logging.error(
                "CctTransportBackend", "Couldn't open connection, returning with 500", e
            )
            return v6_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.error(
                "CctTransportBackend", "Couldn't open connection, returning with 500", e
            )
            return v6_2(500, null, 0L)
        } catch (e: EncodingException) {
            Logging.error(
                "CctTransportBackend", "Couldn't encode request, returning with 400", e
            )
            return v6_2(400, null, 0L)
        } catch (e: IOException) {
            Logging.error(
                "CctTransportBackend", "Couldn't encode request, returning with 400", e
            )
            return v6_2(400, null, 0L)
        }

        // Reading responseCode sends the request and waits for the reply, and an I/O failure here
        // propagates as the declared IOException.
        val responseCode = urlConnection.responseCode
        val statusTag = Logging.prefixedTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logging.debug(
            "CctTransportBackend",
            "Content-Type: %s",
            urlConnection.getHeaderField("Content-Type")
        )
        Logging.debug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            urlConnection.getHeaderField("Content-Encoding")
        )

        if (responseCode == java.net.HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == java.net.HttpURLConnection.HTTP_MOVED_PERM ||
            responseCode == 307
        ) {
            val redirect = urlConnection.getHeaderField("Location")
            // The redirect result carries the Location header as its URL and zero as the
            // next-request value.
            return v6_2(responseCode, URL(redirect), 0L)
        }

        // Any other non-200 status, such as 404 or 503, is returned with no URL and zero.
        if (responseCode != java.net.HttpURLConnection.HTTP_OK) {
            return v6_2(responseCode, null, 0L)
        }

        urlConnection.inputStream.use {
            var inputStream = it
            // The body is only gunzipped when the server labels it gzip; otherwise the raw stream
            // is parsed.
            if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) {
                inputStream = GZIPInputStream(inputStream)
            }

            inputStream.use {
                val response =
                    LogBatchResponse.parse(BufferedReader(InputStreamReader(inputStream)))
                // Returning from inside both use blocks closes the streams on the way out.
                return v6_2(responseCode, null, response.nextRequestMillis)
            }
        }
    }

    override fun e() {
        qv2.a(target as km)
    }

    /**
     * Ignores the input and returns a task already completed with the target; both casts still
     * run, so a wrong type throws.
     */
    override fun then(o: Any?): Task<Any?> {
        target as TaskResult
        o as TaskInput
        return TaskFactory.completed(target)
    }

    override fun invoke(o: Any?) {
        // Types 24 to 27 choose the target class: 24 calls a on the wn0 target, 25 to 27 pass a
        // ts1, ig0 or q20 target to wn0.a, and any other type passes an oj3 target. Every branch
        // takes its argument as me2.
        when (type) {
            24 -> (target as wn0).a(o as me2)
            25 -> wn0.a(target as ts1, o as me2)
            26 -> wn0.a(target as ig0, o as me2)
            27 -> wn0.a(target as q20, o as me2)
            else -> wn0.a(target as oj3, o as me2)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val activity = target as MainActivity
        // A failed task is ignored entirely, so neither the token send nor the continuation below
        // runs.
        if (!task.isSuccessful) {
            return
        }
        val result = task.result as String?
        if (result != null && result.length != 0) {
            activity.pushTokenReceived = true
            q_2.f(activity).launch(Dispatchers.IO) {
                activity.sendPushToken(result)
            }
        }
        // This chaining runs after every successful task, whether or not a token was sent.
        val instance = FirebaseMessaging.getInstance()
        val pendingTask = instance.h
        val successContinuation = com.google.firebase.messaging.j_2(2)
        val nextTask = PendingTask()
        // Queues the continuation on the pending task and runs it if that task has already finished.
        pendingTask.listeners.add(
            ContinuationListener(TaskExecutorHolder.executor, successContinuation, nextTask)
        )
        pendingTask.dispatchIfComplete()
    }

    override fun onWaitFinished() {
        J5.a(target as J5)
    }

    /**
     * The start value combines the insets for masks 519 and 64, and the end value combines the
     * same masks while ignoring visibility.
     */
    override fun onApplyInsets(view: View, i2: WindowInsetsWrapper): WindowInsetsWrapper {
        target as PaddingDispatcher
        val children: ArrayList<*> = target.children
        val insets = i2.impl
        val paddingStart =
            InsetsValue.combine(insets.getInsets(519), insets.getInsets(64))
        val paddingEnd =
            InsetsValue.combine(insets.getInsetsIgnoringVisibility(519), insets.getInsetsIgnoringVisibility(64))
        // Children are updated only when either value changed, so identical insets trigger no
        // applyPadding calls; children are walked from last to first.
        if (paddingStart != target.paddingStart || paddingEnd != target.paddingEnd) {
            target.paddingStart = paddingStart
            target.paddingEnd = paddingEnd
            var index: Int = children.size - 1
            while (index >= 0) {
                val paddingView = children[index] as PaddingReceiver
                paddingView.paddingStart = paddingStart
                paddingView.paddingEnd = paddingEnd
                paddingView.applyPadding()
                index--
            }
        }
        // The insets are returned unchanged, so they pass on to other listeners unconsumed.
        return i2
    }

    override fun a(l: Long): Long {
        return (target as bw0).a(l)
    }

    override fun a() {
        n91.a(target as n91)
    }

    override fun a(first: Long, second: Long, third: Long) {
        (target as xj2).a(first, second, third)
    }

    /**
     * Passes the tu0 target and the possibly null drawable to tu0.a.
     */
    override fun a(drawable: Drawable?) {
        tu0.a(target as tu0, drawable)
    }

}
