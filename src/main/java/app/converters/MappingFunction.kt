/*
 * Turns one untyped argument into a result chosen by the integer kind, so one class serves as many
 * small function objects. Kinds 0 to 11 cover context element lookups, a resource check,
 * corruption handling, a preference-migration list, adapter lookup and path resolution. From kind
 * 12 on, most kinds come in pairs: one flattens an object into a positional list, and the next
 * rebuilds the object from such a list. The list order in each pair must therefore stay in step.
 * Most branches cast hard, so a wrong argument type throws ClassCastException rather than
 * returning null.
 */
package app.converters

import adapters.TypeUtils
import android.content.Context
import android.content.res.Resources
import androidx.datastore.core.CorruptionException
import app.mirelia.tasks.FilePath
import checks.TypeChecks
import com.zenvivex.mirelia.MireliaApplication
import com.yandex.div.internal.parser.JsonParsers
import crash.CrashReporter
import datastore.PreferencesMigrations
import keys.ContextKey
import ok.a_2
import ok.c_2
import ok.e_2
import ok.f_2
import ok.i_2
import ok.j_2
import ok.l_2
import ok.s_2
import ok.t_2
import ok.u_2
import ok.v_2
import ok.w_2
import okio.ByteString
import prefs.Defaults
import receivers.ExtensionReceiver
import remoteconfig.RemoteConfigBuilder
import serialization.poly.PolymorphicSerializer
import serialization.poly.TypeAdapter
import java.io.File
import java.math.BigInteger
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KTypeProjection

/**
 * Single function object whose behaviour is selected by [kind]; each kind is a separate mapping.
 */
class MappingFunction(@JvmField val kind: Int) : Function1<Any?, Any?> {

  /**
   * The n0 argument is not read; this constructor always builds kind 7.
   */
  constructor(reference: kotlin.jvm.internal.n0) : this(7)

  /**
   * Any kind not matched below, including negatives and values above 28, falls to the last branch.
   */
  override fun invoke(p1: Any?): Any? {
    return when (kind) {
      // The hard cast fails for a value that is not an element, while the safe cast gives null for
      // an element of another type.
      0 -> (p1 as CoroutineContext.Element) as? CoroutineElementOne
      1 -> (p1 as CoroutineContext.Element) as? CoroutineElementTwo
      2 -> JsonParsers.b(p1)
      3 -> {
        // Masks uiMode's night bits with 0x30 and compares the result with 32; for example, uiMode
        // 0x21 masks to 0x20, which is 32, so the result is true.
        val resources = p1 as Resources
        (resources.configuration.uiMode and 0x30) == 32
      }
      4 -> {
        val exception = p1 as CorruptionException
        // Logs the corruption and returns Defaults.empty() in place of the unreadable data.
        CrashReporter.getInstance().logException(exception)
        Defaults.empty()
      }
      5 -> {
        p1 as RemoteConfigBuilder
        Unit
      }
      6 -> {
        val context = p1 as Context
        // With the flag off, no migration runs. Otherwise the name is the package name plus
        // "_preferences", so "com.example" becomes "com.example_preferences".
        if (MireliaApplication.shouldMigratePreferences) {
          listOf(PreferencesMigrations.create(context, context.packageName + "_preferences"))
        } else {
          emptyList()
        }
      }
      7 -> {
        p1 as KTypeProjection
        "*"
      }
      8 -> {
        val key = p1 as ContextKey
        // An adapter found by TypeUtils wins. Only when none exists does a polymorphic key get a
        // new PolymorphicSerializer; any other key yields null.
        TypeUtils.findAdapter(key) ?: if (TypeChecks.isPolymorphic(key)) PolymorphicSerializer(key) else null
      }
      9 -> {
        val key = p1 as ContextKey
        var adapter: TypeAdapter? = TypeUtils.findAdapter(key)
        if (adapter == null) {
          adapter = if (TypeChecks.isPolymorphic(key)) PolymorphicSerializer(key) else null
        }
        // Same lookup as kind 8, but any adapter found is wrapped by TypeUtils.nullable, and null
        // stays null.
        if (adapter != null) TypeUtils.nullable(adapter) else null
      }
      10 -> {
        val file = p1 as File
        // canonicalFile resolves "." and ".." segments before the path is taken, and it can throw
        // IOException.
        val absolutePath = file.canonicalFile.absolutePath
        FilePath(absolutePath)
      }
      11 -> {
        p1 as ExtensionReceiver
        Unit
      }
      12 -> {
        val validity = p1 as w_2
        // Kinds 12 and 14 are inverses: this writes [a, b], and kind 14 reads both elements back
        // as Long.
        listOf(validity.a, validity.b)
      }
      13 -> {
        val list = p1 as List<*>
        t_2(list[0] as Long, list[1] as c_2, list[2] as ByteString)
      }
      14 -> {
        val list = p1 as List<*>
        w_2(list[0] as Long, list[1] as Long)
      }
      15 -> {
        // Matching uses equality on the raw argument, so a non-string or an unknown identifier
        // gives null; the first two strings map to the same value.
        if (p1 == "1.2.840.113549.1.1.11") {
          a_2.g
        } else if (p1 == "1.2.840.113549.1.1.1") {
          a_2.g
        } else if (p1 == "1.2.840.10045.2.1") {
          a_2.h
        } else {
          null
        }
      }
      16 -> {
        val identifier = p1 as c_2
        listOf(identifier.a, identifier.b)
      }
      17 -> {
        val list = p1 as List<*>
        val algorithm = list[0] as String
        // Kind 16 emits [a, b], yet this reads the String from index 0 and passes it as the second
        // constructor argument, so the pair relies on that argument order.
        c_2(list[1], algorithm)
      }
      18 -> {
        val constraints = p1 as f_2
        listOf(constraints.a, constraints.b)
      }
      19 -> {
        val list = p1 as List<*>
        val flag = list[0] as Boolean
        // Index 1 may be null, so a missing value survives the round trip from kind 18.
        f_2(flag, list[1] as Long?)
      }
      20 -> {
        if (p1 == "2.5.29.17") {
          l_2.e
        } else if (p1 == "2.5.29.19") {
          l_2.b
        } else {
          null
        }
      }
      21 -> {
        val extension = p1 as s_2
        listOf(extension.a, extension.b, extension.c)
      }
      22 -> {
        val list = p1 as List<*>
        val id = list[0] as String
        val critical = list[1] as Boolean
        // Index 2 goes first to the constructor, followed by the String and Boolean from indices 0
        // and 1.
        s_2(list[2], id, critical)
      }
      23 -> {
        val attribute = p1 as e_2
        listOf(attribute.a, attribute.b)
      }
      24 -> {
        val list = p1 as List<*>
        val type = list[0] as String
        e_2(list[1], type)
      }
      25 -> {
        val publicKeyInfo = p1 as u_2
        listOf(publicKeyInfo.a, publicKeyInfo.b)
      }
      26 -> {
        val list = p1 as List<*>
        // Both elements are hard-cast, so a list from kind 25 must hold a c_2 and then an i_2.
        u_2(list[0] as c_2, list[1] as i_2)
      }
      27 -> {
        val certificate = p1 as v_2
        // Indices 3 and 5 are wrapped in a Pair with this tag; kind 28 reads back only the second
        // element of each pair.
        val tag = l_2.f
        listOf(
          certificate.a,
          certificate.b,
          certificate.c,
          Pair(tag, certificate.d),
          certificate.e,
          Pair(tag, certificate.f),
          certificate.g,
          certificate.h,
          certificate.i,
          certificate.j
        )
      }
      28 -> {
        val list = p1 as List<*>
        val version = list[0] as Long
        val serialNumber = list[1] as BigInteger
        val signature = list[2] as c_2
        // Issuer and subject are wrapped in a (tag, value) pair.
        val issuer = (list[3] as Pair<*, *>).second as List<*>
        val validity = list[4] as w_2
        val subject = (list[5] as Pair<*, *>).second as List<*>
        val publicKeyInfo = list[6] as u_2
        // Indices 7 and 8 may be null, index 9 must be a list, and all ten positions must match
        // the order kind 27 writes.
        val issuerUniqueId = list[7] as i_2?
        val subjectUniqueId = list[8] as i_2?
        val extensions = list[9] as List<*>
        v_2(version, serialNumber, signature, issuer, validity, subject, publicKeyInfo, issuerUniqueId, subjectUniqueId, extensions)
      }
      else -> {
        val signed = p1 as j_2
        // Flattens into three elements; no kind here rebuilds a j_2 from such a list.
        listOf(signed.a, signed.b, signed.c)
      }
    }
  }
}
