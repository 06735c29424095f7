package app.billing

import android.preference.PreferenceManager
import android.util.Log

import androidx.datastore.core.CorruptionException

import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.infrastructure.models.Book
import com.google.android.gms.internal.measurement.x5_2

import java.io.File
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.Objects

import qj.x1_2
import qj.z1_2

/**
 * One [Function1] for several callbacks: [kind] picks the callback, [target] is the object it works on.
 */
class DispatchFunction(
    val kind: Int,
    val target: Any?
) : Function1<Any?, Any?> {

    /**
     * The source argument is dropped; only owner is kept, as the target of kind 1.
     */
    constructor(owner: kj.c_2, source: kj.b_2) : this(1, owner)

    /**
     * The casts below depend on kind, so pairing a kind with the wrong target or value type throws
     * ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val store = target as PreferenceStore
                val exception = value as CorruptionException
                // Before the application is initialized, the result of r8.f_2.f() is returned and
                // the shared preferences are not read.
                if (!MireliaApplication.isInitialized) {
                    r8.f_2.f()
                } else {
                    qb.d_2.a().b(exception)
                    // Restore the main values from the default shared preferences
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(store.context)
                    // String keys are copied only when present, but the boolean defaults to false
                    // and is always written.
                    val accessToken = sharedPreferences.getString("pref_access_token", null)
                    val offValue = sharedPreferences.getString("pref_fuck_off", null)
                    val siteAccount = sharedPreferences.getBoolean("pref_site_account", false)
                    val merchantId = sharedPreferences.getString("pref_merchant_id", null)
                    // Any failure while copying falls back to a fresh r8.f_2.f() result, so this
                    // handler never rethrows.
                    try {
                        val preferences = r8.f_2.f()
                        if (accessToken != null) {
                            preferences.d(s0.e_2(x5_2.r("pref_access_token"), accessToken))
                        }
                        if (offValue != null) {
                            preferences.d(s0.e_2(x5_2.r("pref_fuck_off"), offValue))
                        }
                        preferences.d(s0.e_2(x5_2.f("pref_site_account"), siteAccount))
                        if (merchantId != null) {
                            preferences.d(s0.e_2(x5_2.r("pref_merchant_id"), merchantId))
                        }
                        preferences
                    } catch (e: Throwable) {
                        r8.f_2.f()
                    }
                }
            }
            1 -> {
                (target as kj.c_2).f(null)
                Unit
            }
            // This guards a collection that contains itself, which would otherwise recurse forever
            // while printing.
            2 -> if (value === target) "(this Collection)" else value.toString()
            // Every set-valued entry is cut down to today's value alone if it holds it, or removed
            // if not, and countKey keeps how many sets survived. For example, three sets with one
            // holding today give a count of 1.
            3 -> {
                val storage = target as mc.j_2
                val preferences = value as s0.a_2
                val countKey = mc.j_2.c
                var count = 0L
                for (entry in preferences.a().entries) {
                    if (entry.value is Set<*>) {
                        val key = entry.key as s0.d_2
                        val dates = entry.value as Set<*>
                        val today = storage.d(System.currentTimeMillis())
                        if (dates.contains(today)) {
                            val elements = arrayOf<Any?>(today)
                            val set = HashSet<Any?>(1)
                            val element = elements[0]
                            // requireNonNull throws if today is null.
                            Objects.requireNonNull(element)
                            if (!set.add(element)) {
                                throw IllegalArgumentException("duplicate element: $element")
                            }
                            preferences.f(key, Collections.unmodifiableSet(set))
                            count += 1L
                            continue
                        }
                        preferences.e(key)
                    }
                }
                // A zero count removes the key instead of storing 0.
                if (count == 0L) {
                    preferences.e(countKey)
                } else {
                    preferences.f(countKey, count)
                }
                null
            }
            4 -> {
                val serializer = target as mj.c_2
                val builder = value as oj.a_2
                fb.m_2.B(kotlin.jvm.internal.k0_2.a)
                oj.a_2.a(builder, "type", x1_2.b)
                oj.a_2.a(
                    builder, "value",
                    oj.g_2.c(
                        "kotlinx.serialization.Polymorphic<" + (serializer.a as kotlin.jvm.internal.h_2).c() + ">",
                        oj.h_2.a_2.a, *emptyArray<oj.e_2>()
                    )
                )
                val annotations = serializer.b
                builder.b = annotations
                Unit
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                (target as ArrayList<String>).add(value as String)
                Unit
            }
            6 -> {
                val dataStore = target as o0.g0_2
                val cause = value as Throwable?
                if (cause != null) {
                    dataStore.h.b(o0.r0_2(cause))
                }
                // close() runs only when dataStore.j.c is not ci.a0_2.a.
                if (dataStore.j.c !== ci.a0_2.a) {
                    (dataStore.j.value as o0.o0_2).close()
                }
                Unit
            }
            7 -> {
                val factory = target as gj.d_2
                val file = value as File
                o0.b1_2(factory.b, file)
            }
            8 -> {
                val descriptor = target as oj.f_2
                val index = value as Int
                // This builds "<f[index]>: <g[index].i()>". An index out of range throws.
                descriptor.f[index] + ": " + descriptor.g[index].i()
            }
            9 -> {
                val dataStoreConfigs = target as pd.l0_2
                val exception = value as CorruptionException
                // Corrupt session data is logged and replaced with a new value instead of failing
                // the read.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception)
                pd.k0_2(dataStoreConfigs.a.a(null), null, null)
            }
            10 -> {
                val serializer = target as qj.e1_2
                val builder = value as oj.a_2
                val annotations = serializer.b
                builder.b = annotations
                Unit
            }
            11 -> {
                val descriptor = target as qj.k1_2
                val index = value as Int
                // This builds "<e[index]>: <h(index).i()>" for the element at index.
                descriptor.e[index] + ": " + descriptor.h(index).i()
            }
            12 -> {
                val serializer = target as z1_2
                val builder = value as oj.a_2
                oj.a_2.a(builder, "first", serializer.a.descriptor)
                oj.a_2.a(builder, "second", serializer.b.descriptor)
                oj.a_2.a(builder, "third", serializer.c.descriptor)
                Unit
            }
            13 -> (target as c.w_2).invoke()
            // Title and author are lowercased with Locale.ROOT, so the query must already be
            // lowercase to match. Only the first author is checked.
            14 -> {
                val query = target as String
                val book = value as Book
                val title = book.title
                if (title != null) {
                    val lowerTitle = title.lowercase(Locale.ROOT)
                    if (lowerTitle.contains(query)) {
                        // This returns from invoke, skipping the author check.
                        return true
                    }
                }
                val authors = book.authors
                if (authors != null) {
                    val iterator = authors.iterator()
                    if (iterator.hasNext()) {
                        val authorName = iterator.next().name.lowercase(Locale.ROOT)
                        return authorName.contains(query)
                    }
                }
                false
            }
            else -> {
                (target as yj.k_2).l = true
                Unit
            }
        }
    }
}
