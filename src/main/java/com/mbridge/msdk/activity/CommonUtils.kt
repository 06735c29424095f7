/*
 * Static helpers exposed to Java callers through @JvmStatic that join strings, mix numbers into
 * integers and forward tag-and-message pairs to q0_2, AdRequestFactory and Assert. They also wrap
 * single lookups that start at c_2.n(). The methods share no state and need no call order. The
 * builder variants write into the StringBuilder they are given, so the caller still holds the
 * appended text afterwards.
 */
package com.mbridge.msdk.activity

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.widget.RelativeLayout

import concurrent.BookAction

import com.google.common.collect.g_2
import com.google.firebase.perf.util.Timer
import com.mbridge.msdk.foundation.controller.c_2
import com.mbridge.msdk.foundation.same.report.l_2
import com.mbridge.msdk.foundation.tools.q0_2
import com.mbridge.msdk.foundation.tools.v0_2
import com.mbridge.msdk.setting.h_2
import com.yandex.div.internal.Assert

import transport.MultiTypeHandler

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ExecutorService

import metrics.RequestMetricBuilder
import metricsutil.RequestMetricReporter

import parsing.AdManagerDefaults
import parsing.ParseOptions
import parsing.Parser

import registry.Registration

import support.AdRequestFactory

object CommonUtils {

    @JvmStatic
    fun logConcat(prefix: String, message: String, tag: String) {
        // Prefix and message are joined with no separator, so "id=" and "42" reach q0_2.b as
        // "id=42".
        q0_2.b(tag, prefix + message)
    }

    @JvmStatic
    fun logThrowable(prefix: String, tag: String, t: Throwable) {
        q0_2.b(tag, prefix + t)
    }

    @JvmStatic
    fun logErrorWithBuilder(t: Throwable, builder: StringBuilder, tag: String) {
        builder.append(t.message)
        q0_2.a(tag, builder.toString())
    }

    @JvmStatic
    fun logErrorConcat(prefix: String, message: String, tag: String) {
        q0_2.a(tag, prefix + message)
    }

    @JvmStatic
    fun parseFromBytes(parser: Parser, bytes: ByteArray, length: Int): AdManagerDefaults {
        // static access triggers class initialization
        g_2.c
        // The handler wraps this builder and fills it while parse runs, so builder.g() is read
        // only after parse returns; bytes at or past length are never read.
        val builder = g_2.a_2()
        parser.parse(bytes, 0, length, ParseOptions.DEFAULT, MultiTypeHandler(8, builder))
        return AdManagerDefaults(builder.g())
    }

    @JvmStatic
    fun lerp(value: Float, start: Float, scale: Float, offset: Float): Float {
        // Maps value from a range that starts at start onto one that starts at offset: value 5,
        // start 2, scale 3 and offset 1 give (5 − 2) × 3 + 1 = 10.
        return (value - start) * scale + offset
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return v0_2.a(c_2.n().d(), dp)
    }

    @JvmStatic
    fun hashFloat(value: Float, seed: Int, multiplier: Int): Int {
        // Uses the float's raw bit pattern, so 0.0f and −0.0f give different results; the sum and
        // the product wrap around on Int overflow instead of failing.
        return (java.lang.Float.floatToIntBits(value) + seed) * multiplier
    }

    @JvmStatic
    fun hashString(seed: Int, multiplier: Int, text: String): Int {
        // Same mixing as hashFloat but with String.hashCode: seed 0 and multiplier 31 turn "a"
        // (hash 97) into 3007.
        return (text.hashCode() + seed) * multiplier
    }

    @JvmStatic
    fun getImageCache(): com.mbridge.msdk.foundation.same.image.b_2 {
        return com.mbridge.msdk.foundation.same.image.b_2.a(c_2.n().d())
    }

    @JvmStatic
    fun buildReport(text: String): l_2 {
        return l_2.b_2(text).a()
    }

    @JvmStatic
    fun getSettingConfig(helper: h_2): com.mbridge.msdk.setting.g_2 {
        return helper.d(c_2.n().b())
    }

    @JvmStatic
    fun unexpectedElementError(iterator: MutableIterator<*>): ClassCastException {
        // Consumes one element only to read its class, so an exhausted iterator throws
        // NoSuchElementException and a null element throws NullPointerException. The
        // ClassCastException is returned without a message and is not thrown here.
        iterator.next()!!.javaClass
        return ClassCastException()
    }

    @JvmStatic
    fun getFromEnd(index: Int, list: ArrayList<Any?>): Any? {
        // index counts back from the end starting at 1: with five elements, index 1 reads position
        // 4 and index 5 reads position 0; index 0 throws IndexOutOfBoundsException.
        return list[list.size - index]
    }

    @JvmStatic
    fun appendIntPairs(first: Int, second: Int, label1: String, label2: String, builder: StringBuilder): String {
        builder.append(label1)
        builder.append(first)
        builder.append(label2)
        builder.append(second)
        // The builder keeps the text, so 3, 4, "w=" and " h=" on an empty builder give "w=3 h=4".
        return builder.toString()
    }

    @JvmStatic
    fun concatIntString(value: Int, text: String): String {
        return value.toString() + text
    }

    @JvmStatic
    fun appendStrings(builder: StringBuilder, s1: String, s2: String, s3: String, s4: String): String {
        builder.append(s1)
        builder.append(s2)
        builder.append(s3)
        builder.append(s4)
        return builder.toString()
    }

    @JvmStatic
    fun appendBoolChar(builder: StringBuilder, flag: Boolean, ch: Char): String {
        builder.append(flag)
        builder.append(ch)
        return builder.toString()
    }

    @JvmStatic
    fun formatArgs(args: Array<Any?>, length: Int, format: String, message: String): String {
        // copyOf pads the array with nulls or cuts it to length, so three args with length 2 pass
        // only the first two to the format.
        return java.lang.String.format(format, *args.copyOf(length))
    }

    @JvmStatic
    fun newStringBuilder(s1: String, s2: String, s3: String): StringBuilder {
        return StringBuilder(s1).append(s2).append(s3)
    }

    @JvmStatic
    fun reportException(
        t: Throwable,
        component: com.mbridge.msdk.video.bt.component.a_2,
        o: Any?,
        text: String
    ): StringBuilder {
        // A null message reaches component.a as null, and the returned builder holds only text.
        component.a(o, t.message)
        return StringBuilder(text)
    }

    @JvmStatic
    fun singletonMap(type: Class<*>, value: Registration): HashMap<Class<*>, Registration> {
        val map = HashMap<Class<*>, Registration>()
        map[type] = value
        return map
    }

    @JvmStatic
    fun unmodifiableCopy(map: HashMap<Any?, Any?>): MutableMap<Any?, Any?> {
        // Copying first detaches the view from the caller's map, so later changes there don't show
        // through; any write through the result throws UnsupportedOperationException.
        return Collections.unmodifiableMap(HashMap<Any?, Any?>(map))
    }

    @JvmStatic
    fun appendIntPairsInPlace(first: Int, second: Int, label1: String, label2: String, builder: StringBuilder) {
        builder.append(label1)
        builder.append(first)
        builder.append(label2)
        builder.append(second)
    }

    @JvmStatic
    fun logWithIndex(index: Int, text: String, tag: String) {
        AdRequestFactory.log(tag, text + index)
    }

    @JvmStatic
    fun recordTimerAndClose(timer: Timer, first: RequestMetricBuilder, second: RequestMetricBuilder) {
        // The timer reading goes to first before second is handed to the reporter; the two
        // builders can be different objects.
        first.recordTime(timer.c())
        RequestMetricReporter.report(second)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun closeResource(closeable: AutoCloseable) {
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> BookAction.closeExecutor(closeable)
            is TypedArray -> closeable.recycle()
            is MediaMetadataRetriever -> closeable.release()
            is MediaDrm -> closeable.release()
            is DrmManagerClient -> closeable.release()
            is ContentProviderClient -> closeable.release()
            else -> throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun logExceptionWithBuilder(e: Exception, builder: StringBuilder, tag: String) {
        builder.append(e.message)
        q0_2.b(tag, builder.toString())
    }

    @JvmStatic
    fun addRuleForSubstring(text: String, start: Int, params: RelativeLayout.LayoutParams, verb: Int) {
        // The anchor id is the hash of the text from start onward, so strings with equal tails
        // give the same id; a start past the length throws StringIndexOutOfBoundsException.
        params.addRule(verb, text.substring(start).hashCode())
    }

    @JvmStatic
    fun failWithLong(text: String, value: Long, text1: String) {
        Assert.fail(text + value + text1)
    }
}
