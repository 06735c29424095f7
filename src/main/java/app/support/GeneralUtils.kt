/*
 * Small stateless helpers that store two values in a map, build strings from pieces, read a stored
 * length from media cache metadata, test the low bits of a tag, parse regex groups, wrap dagger
 * providers and send local broadcasts. No helper depends on another, and call order does not
 * matter. The GeneralUtils object forwards a few of them as JvmStatic methods so callers can reach
 * them by class name.
 */
package app.support

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import app.injection.FragmentComponentImpl
import app.injection.ProviderSwitch
import app.injection.SingletonComponentImpl
import app.injection.SwitchingProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.datasource.cache.ContentMetadata
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import dagger.internal.SingleCheck
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.regex.Matcher

/**
 * Writes first, then second, so when both keys are equal only second remains in the map.
 */
fun putIntPair(first: Int, map: HashMap<String, Any?>, firstKey: String, second: Int, secondKey: String) {
    map[firstKey] = first
    map[secondKey] = second
}

fun throwCastException(value: Any?) {
    if (value != null) throw ClassCastException()
}

fun dispatchIntent(action: String, channel: LocalBroadcastManager) {
    channel.sendBroadcast(Intent(action))
}

fun appendThree(builder: StringBuilder, first: String, second: String, third: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

/**
 * Works like putIntPair, except that a null first is stored as a null entry and the key is not
 * skipped.
 */
fun putPair(map: HashMap<String, Any?>, firstKey: String, first: Int?, second: Int, secondKey: String) {
    map[firstKey] = first
    map[secondKey] = second
}

/**
 * The OR always sets 0x80, so combineFlags(1, 2, 0, 4) returns 0x87.
 */
fun combineFlags(first: Int, second: Int, third: Int, fourth: Int): Int {
    return first or second or third or 0x80 or fourth
}

// Reads the stored length, or -1 when none is stored.
fun contentLength(spec: ContentMetadata): Long {
    val bytes = spec.get("exo_len", null as ByteArray?)
    if (bytes != null) {
        // Reads the first eight bytes as a big-endian long, and fewer than eight bytes throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).long
    }
    return -1L
}

// True when the low three bits are 4, or 3 if [acceptStart] is set.
fun isGroupTag(tag: Int, acceptStart: Boolean): Boolean {
    // For example, tag 12 gives kind 4 and returns true, while tag 11 gives kind 3 and returns
    // true only when acceptStart is set.
    val kind = tag and 7
    return kind == 4 || acceptStart && kind == 3
}

fun remainder(first: Int, second: Int, factor: Int, total: Int): Int {
    // For example, remainder(2, 3, 4, 30) returns 30 - 5 * 4 = 10, and the result goes negative
    // when the product exceeds total.
    return total - (first + second) * factor
}

fun parseGroup(matcher: Matcher, group: Int, radix: Int): Int {
    // The !! throws when the group took no part in the match, and parseInt throws
    // NumberFormatException when the text is not a number in radix.
    val text = matcher.group(group)!!
    return Integer.parseInt(text, radix)
}

fun doubleCheckProvider(component: SingletonComponentImpl, id: Int): Provider<*> {
    // DoubleCheck caches the first value from the SwitchingProvider selected by id and gives that
    // same value on later calls.
    return DoubleCheck.provider(SwitchingProvider(component, id))
}

fun singleCheckProvider(component: SingletonComponentImpl, fragment: FragmentComponentImpl, id: Int): Provider<*> {
    // SingleCheck caches the first value too, but without locking.
    return SingleCheck.provider(ProviderSwitch(component, fragment, id, 0))
}

fun concatWithChar(suffix: Char, first: String, second: String): String {
    // The char goes last, so concatWithChar('!', "a", "b") gives "ab!".
    return StringBuilder(first).append(second).append(suffix).toString()
}

fun joinInts(first: Int, second: Int, prefix: String, middle: String, suffix: String): String {
    // For example, joinInts(3, 4, "(", ",", ")") gives "(3,4)".
    return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString()
}

fun logConcat(value: Long, tag: String): String {
    // The tag comes first, so logConcat(5, "n=") gives "n=5".
    return "$tag$value"
}

fun concat(first: String, second: String): String {
    return first + second
}

fun concat3(first: String, second: String, third: String): String {
    return first + second + third
}

fun concat4(first: String, second: String, third: String, fourth: String): String {
    return StringBuilder(first).append(second).append(third).append(fourth).toString()
}

fun appendInt(builder: StringBuilder, text: String, number: Int): String {
    // Mutates the caller's builder and returns all of its content, including any text that was
    // already there.
    builder.append(text)
    builder.append(number)
    return builder.toString()
}

fun appendThreeToString(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

fun formatArgs(args: Array<Any?>, count: Int, locale: Locale, format: String, expression: String): String {
    // Only the first count args are formatted, and a count larger than args pads with nulls.
    val result = String.format(locale, format, *Arrays.copyOf(args, count))
    return result
}

fun intsBuilder(first: Int, second: Int, prefix: String, middle: String, suffix: String): StringBuilder {
    // Returns the builder unconverted so callers can keep appending.
    return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)
}

fun longBuilder(prefix: String, value: Long, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(value).append(suffix)
}

fun appendInts(first: Int, second: Int, separator: String, suffix: String, builder: StringBuilder) {
    builder.append(first)
    builder.append(separator)
    builder.append(second)
    builder.append(suffix)
}

fun setStyleSpan(style: Int, builder: SpannableStringBuilder, start: Int, end: Int, flags: Int) {
    // Passes the range and flags straight through, and a range outside the builder's text makes
    // setSpan throw.
    builder.setSpan(StyleSpan(style), start, end, flags)
}

/**
 * The helpers above under the class name that their callers use.
 */
object GeneralUtils {
    @JvmStatic fun dispatchIntent(action: String, channel: LocalBroadcastManager) = app.support.dispatchIntent(action, channel)
    @JvmStatic fun appendThree(builder: StringBuilder, first: String, second: String, third: String) =
        app.support.appendThree(builder, first, second, third)
    @JvmStatic fun concat(first: String, second: String): String = app.support.concat(first, second)
    @JvmStatic fun concatTwo(first: String, second: String): String = app.support.concat(first, second)
    /**
     * Gives the same string as joinInts with the same arguments.
     */
    @JvmStatic fun formatIntPair(first: Int, second: Int, prefix: String, middle: String, suffix: String): String =
        joinInts(first, second, prefix, middle, suffix)
}
