/*
 * Serves several unrelated roles through four shared fields, and the constructor chosen decides
 * what those fields hold. With the no-argument constructor it acts as a builder. The setters fill
 * `cipherSuites` and `tlsVersions` with string arrays, and `buildSpec` copies all four fields into
 * a `uj.y_2`. With the three-argument constructor, `cipherSuites` holds the `h91` request and
 * `tlsVersions` a future chain run on `request.e`. `addCallback` extends that chain and
 * `findCompatibleFuture` hands it out. `onSuccess` instead reads the fields as `e4_2` and `d3_2`,
 * so each method only works on an instance built for its role.
 */
package androidx.media3.session

import android.os.Handler
import com.google.android.gms.internal.ads.ay
import com.google.android.gms.internal.ads.dw
import com.google.android.gms.internal.ads.dy1
import com.google.android.gms.internal.ads.eg0
import com.google.android.gms.internal.ads.g91
import com.google.android.gms.internal.ads.gc1
import com.google.android.gms.internal.ads.h91
import com.google.android.gms.internal.ads.hl1
import com.google.android.gms.internal.ads.lz1
import com.google.android.gms.internal.ads.mc1
import com.google.android.gms.internal.ads.qx1
import com.google.android.gms.internal.ads.sx1
import com.google.android.gms.internal.ads.t91
import com.google.android.gms.internal.ads.wc1
import java.util.concurrent.Executor

class v3_2 : fb.r_2 {
    // These fields are shared by several roles; the constructor used decides what they hold.
    var cleartextPermitted: Boolean = false
    var closed: Boolean = false
    var cipherSuites: Any? = null
    var tlsVersions: Any? = null

    constructor(config: gc1, source: hl1, request: h91) {
        this.cleartextPermitted = false
        this.closed = false
        this.cipherSuites = request
        val payload: eg0 = request.b
        val spec: t91 = request.a
        val initial: fb.a0_2 = (source.c as g91).a(payload, spec, null)
        val transform = ay(this, source, config, request, 5)
        val executor: Executor = request.e
        // Chains `transform` after `initial` and passes `Exception::class.java` with `dw` to
        // `qx1.i0`. Both stages run on `request.e`, and the outer future is kept for later
        // lookups.
        this.tlsVersions = qx1.i0(qx1.m0(initial, transform, executor), Exception::class.java, dw(this, source), executor)
    }

    /**
     * Only this constructor sets `cleartextPermitted`, which every setter requires before
     * accepting input.
     */
    constructor() {
        this.cleartextPermitted = true
    }

    /**
     * Leaves both flags false and both arrays null, so every setter on such an instance throws.
     */
    constructor(unused: Int)

    fun buildSpec(): uj.y_2 {
        return uj.y_2(this.cleartextPermitted, this.closed, this.cipherSuites as Array<String>?, this.tlsVersions as Array<String>?)
    }

    fun setCipherSuiteNames(vararg cipherSuites: String) {
        if (!this.cleartextPermitted) {
            throw java.lang.IllegalArgumentException("no cipher suites for cleartext connections")
        }
        if (cipherSuites.isEmpty()) {
            throw java.lang.IllegalArgumentException("At least one cipher suite is required")
        }
        this.cipherSuites = cipherSuites.copyOf()
    }

    /**
     * Maps each suite to its `a` name and delegates, so the flag check runs twice. An empty
     * argument list passes this method but is rejected by `setCipherSuiteNames` with "At least one
     * cipher suite is required".
     */
    fun setCipherSuites(vararg cipherSuites: uj.v_2) {
        if (!this.cleartextPermitted) {
            throw java.lang.IllegalArgumentException("no cipher suites for cleartext connections")
        }
        val list = ArrayList<String>(cipherSuites.size)
        for (suite in cipherSuites) {
            list.add(suite.a)
        }
        val names = list.toTypedArray()
        this.setCipherSuiteNames(*names.copyOf())
    }

    fun setTlsVersionNames(vararg tlsVersions: String) {
        if (!this.cleartextPermitted) {
            throw java.lang.IllegalArgumentException("no TLS versions for cleartext connections")
        }
        if (tlsVersions.isEmpty()) {
            throw java.lang.IllegalArgumentException("At least one TLS version is required")
        }
        this.tlsVersions = tlsVersions.copyOf()
    }

    /**
     * Converts each version through `d()` before delegating. Zero versions are rejected by
     * `setTlsVersionNames`, not here.
     */
    fun setTlsVersions(vararg tlsVersions: uj.q1_2) {
        if (!this.cleartextPermitted) {
            throw java.lang.IllegalArgumentException("no TLS versions for cleartext connections")
        }
        val list = ArrayList<String>(tlsVersions.size)
        for (version in tlsVersions) {
            list.add(version.d())
        }
        val names = list.toTypedArray()
        this.setTlsVersionNames(*names.copyOf())
    }

    @Synchronized
    fun addCallback(payload: eg0) {
        val request = this.cipherSuites as h91
        val future: dy1 = qx1.m0(this.tlsVersions as sx1, wc1.a, request.e)
        val executor: Executor = request.e
        future.addListener(lz1(0, future, payload), executor)
    }

    @Synchronized
    fun findCompatibleFuture(request: h91): sx1? {
        if (this.closed || this.cleartextPermitted) {
            return null
        }
        val current: mc1? = (this.cipherSuites as h91).g
        if (current != null) {
            val other: mc1? = request.g
            if (other != null && current == other) {
                this.cleartextPermitted = true
                return this.tlsVersions as sx1?
            }
        }
        return null
    }

    override fun onFailure(e: Throwable) {
    }

    override fun onSuccess(value: Any?) {
        val result = value as e3_2?
        val session = (this.tlsVersions as e4_2).g
        val handler: Handler = session.l
        val controller = this.cipherSuites as d3_2
        // Both flags are read now, so the posted `u3` task sees their values at success time
        // rather than when it later runs on `session.l`.
        val permitted = this.cleartextPermitted
        val isClosed = this.closed
        val task = u3(this, result, permitted, isClosed, controller)
        o1.p0_2.a0(handler, a2.g_2(session, controller, task))
    }
}
