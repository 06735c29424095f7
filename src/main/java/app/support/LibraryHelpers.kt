// Helpers of the bundled libraries (okhttp-tls DER encoding, a media seek table, the ad SDKs'
// loggers, a layout-JSON parser) that the optimizer outlined into GeneralUtils.kt; moved here
// from that file unchanged. Nothing in the app calls them.
package app.support

import app.bytes.DerByteStream
import app.bytes.DerByteString
import app.der.DerAlgorithmType
import app.der.DerEncoder
import app.dispatch.DerWriterAdapter
import app.tracking.TaggedHandler
import com.google.android.gms.internal.ads.g72
import com.my.target.gb_2
import com.yandex.div.internal.parser.JsonPropertyParser
import com.yandex.div.serialization.ParsingContext
import media.seek.SeekEngine
import org.json.JSONObject

fun logJoined(prefix: String, text: String) {
    gb_2.a(prefix + text)
}

fun logWithTag(prefix: String, text: String, tag: String) {
    AppLog.write(tag, prefix + text)
}

fun logError(error: Throwable, builder: StringBuilder) {
    builder.append(error.message)
    gb_2.a(builder.toString())
}

fun derType(encoder: DerEncoder, name: String, tag: Long): DerAlgorithmType {
    val codec = TaggedHandler(23, encoder)
    return DerAlgorithmType(name, 0, tag, codec, false, null, false)
}

fun seekAt(engine: SeekEngine, point: SeekPoint, index: Int) {
    engine.update(point, index, 0)
}

// Encodes the value into a fresh stream and reads back everything written.
fun encodeToByteString(encoder: DerEncoder, value: Any?): DerByteString {
    val buffer = DerByteStream()
    encoder.write(DerWriterAdapter(buffer), value)
    // Reading buffer.size bytes takes back everything the encoder wrote.
    return buffer.readByteString(buffer.size)
}

fun explicitType(encoder: DerEncoder, tagClass: Int, tag: Long, option: Boolean?): DerAlgorithmType {
    val codec = g72(18, encoder, option)
    return DerAlgorithmType("EXPLICIT", tagClass, tag, codec, false, null, false)
}

fun sequenceType(encoder: DerEncoder): DerAlgorithmType {
    // Tag 16 is the ASN.1 universal SEQUENCE tag.
    return encoder.withTag(16L, "SEQUENCE OF")
}

fun jsonWith(context: ParsingContext, key: String, value: String): JSONObject {
    val json = JSONObject()
    JsonPropertyParser.write(context, json, key, value)
    return json
}
