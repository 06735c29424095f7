/*
 * Percent-encodes and decodes a range of a string. percentEncode scans for the first code point
 * that needs escaping and returns the plain substring if there is none. Otherwise it copies the
 * clean prefix into a DataBuffer, and percentEncodeIndexed writes the rest, turning each byte of a
 * flagged code point into %XX. percentDecode follows the same fast-then-slow pattern in reverse.
 */
package app.util.encoding

import app.util.io.DataBuffer
import util.persistent.HexCodec

object PercentEncoding {
    /**
     * Uppercase digits indexed by a 4-bit value, so byte 0x2F is written as '2' then 'F'.
     */
    val hexDigits = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    )

    fun String.percentEncode(
        beginIndex: Int = 0,
        endIndex: Int = this.length,
        encodeSet: String,
        alreadyEncoded: Boolean = false,
        strict: Boolean = false,
        plusIsSpace: Boolean = false,
        allowNonAscii: Boolean = false,
    ): String {
        var codePoint: Int
        var i = beginIndex
        while (i < endIndex) {
            codePoint = this.codePointAt(i)
            // Flags control characters, DEL, non-ASCII unless allowNonAscii, anything in
            // encodeSet, and '+' when plusIsSpace. A '%' is flagged unless alreadyEncoded, and
            // under strict it is still flagged when two hex digits don't follow it.
            if (codePoint < 0x20 ||
                codePoint == 0x7f ||
                codePoint >= 0x80 && !allowNonAscii ||
                encodeSet.indexOf(codePoint.toChar()) != -1 ||
                codePoint == '%'.code && (!alreadyEncoded || strict && !isEscapeAt(i, endIndex)) ||
                codePoint == '+'.code && plusIsSpace
            ) {
                // Slow path: the character at i requires encoding!
                val out = DataBuffer()
                out.writeSubstring(beginIndex, i, this)
                out.percentEncodeIndexed(
                    input = this,
                    i = i,
                    endIndex = endIndex,
                    encodeSet = encodeSet,
                    alreadyEncoded = alreadyEncoded,
                    strict = strict,
                    plusIsSpace = plusIsSpace,
                    allowNonAscii = allowNonAscii
                )
                return out.readString()
            }
            i += Character.charCount(codePoint)
        }

        // Fast path: no characters in [beginIndex..endIndex) required encoding.
        return this.substring(beginIndex, endIndex)
    }


    private fun DataBuffer.percentEncodeIndexed(
        input: String,
        encodeSet: String,
        alreadyEncoded: Boolean = false,
        strict: Boolean = false,
        plusIsSpace: Boolean = false,
        allowNonAscii: Boolean = false,
        i: Int,
        endIndex: Int,
    ) {
        var utf8Buffer: DataBuffer? = null
        var i = i
        var codePoint: Int
        while (i < endIndex) {
            codePoint = input.codePointAt(i)

            when {
                // With alreadyEncoded, tab, line feed, code point 12 and carriage return are
                // dropped rather than written.
                alreadyEncoded &&
                        (codePoint == '\t'.code ||
                                codePoint == '\n'.code ||
                                codePoint == 12 ||
                                codePoint == '\r'.code) -> {
                }
                // Compared by reference, so only this exact string instance as encodeSet turns a
                // space into '+'; an equal copy sends the space to the escape branch instead.
                codePoint == ' '.code && encodeSet === " !\"#\$&'()+,/:;<=>?@[\\]^`{|}~" -> {
                    writeString("+")
                }
                codePoint == '+'.code && plusIsSpace
                -> {
                    // '+' stays literal when the input is already encoded, and otherwise becomes
                    // %2B so it is not later read as a space.
                    writeString(if (alreadyEncoded) "+" else "%2B")
                }
                codePoint < 0x20
                        || codePoint == 0x7f
                        || codePoint >= 0x80 && !allowNonAscii
                        || encodeSet.indexOf(codePoint.toChar()) != -1
                        || codePoint == '%'.code
                        && (!alreadyEncoded || strict && !input.isEscapeAt(i, endIndex))
                -> {
                    // Slow path: the character at i requires encoding!
                    if (utf8Buffer == null) {
                        // Created only on the first escape and drained after each code point, so
                        // it is empty again for the next one.
                        utf8Buffer = DataBuffer()
                    }
                    utf8Buffer.writeCodePoint(codePoint)
                    while (!utf8Buffer.isExhausted()) {
                        // Masking first turns the signed byte into 0..255: -61 becomes 195 = 0xC3,
                        // written as %C3.
                        val b = utf8Buffer.readByte().toInt() and 0xff
                        writeByte('%'.code)
                        writeByte(hexDigits[b shr 4 and 0xf].code)
                        writeByte(hexDigits[b and 0xf].code)
                    }
                }
                else -> {
                    // This character doesn't need encoding. Just copy it over.
                    writeCodePoint(codePoint)
                }
            }
            i += Character.charCount(codePoint)
        }
    }

    fun String.isEscapeAt(i: Int, limit: Int): Boolean {
        // True only when the '%' and two chars after it lie before limit and both are hex digits.
        // A -1 from HexCodec.hexValue means not hex, so "%4G" fails.
        return i + 2 < limit &&
                this[i] == '%' &&
                HexCodec.hexValue(this[i + 1]) != -1 &&
                HexCodec.hexValue(this[i + 2]) != -1
    }

    fun String.percentDecode(
        beginIndex: Int = 0,
        endIndex: Int = this.length, plusIsSpace: Boolean = false
    ): String {
        // Fast-path: no bytes require unescaping.
        var i = beginIndex
        // Stops at the first '%', or at '+' when plusIsSpace; reaching endIndex means nothing
        // needs decoding.
        while (i < endIndex) {
            when (this[i]) {
                '%' -> break
                '+' -> if (plusIsSpace) {
                    break // We have to unescape '+' into ' '.
                }
                else -> {
                }
            }
            i++
        }
        if (i >= endIndex) {
            return this.substring(beginIndex, endIndex)
        }

        val out = DataBuffer()
        out.writeSubstring(beginIndex, i, this)
        while (i < endIndex) {
            val codePoint = this.codePointAt(i)
            // A '%' without two following hex digits, including one too near endIndex, falls
            // through and is copied literally.
            if (codePoint == '%'.code && i + 2 < endIndex) {
                val d1 = HexCodec.hexValue(this[i + 1])
                val d2 = HexCodec.hexValue(this[i + 2])
                if (d1 != -1 && d2 != -1) {
                    // High digit first: "%41" gives 4*16+1 = 65, and the two steps below move i
                    // past all three chars.
                    out.writeByte((d1 shl 4) + d2)
                    i += 2
                    i += Character.charCount(codePoint)
                    continue
                }
            } else if (codePoint == '+'.code && plusIsSpace) {
                out.writeByte(' '.code)
                i++
                continue
            }
            out.writeCodePoint(codePoint)
            i += Character.charCount(codePoint)
        }
        return out.readString()
    }
}
