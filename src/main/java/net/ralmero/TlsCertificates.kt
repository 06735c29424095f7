/*
 * Collects an optional identity with its chain, trusted certificates and insecure host names, and
 * build turns them into an X509 key manager and an X509 trust manager. The identity goes into an
 * empty in-memory key store and the trusted certificates into a separate trust store. Each store
 * then initialises a factory that must yield exactly one X509 manager.
 */
package net.ralmero

import tlsutil.CertificateDefaults
import tlsutil.InsecureHostsTrustManager
import util.persistent.ImmutableLists
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

class TlsCertificates {
    var identity: mk.e_2? = null
    var chain: Array<X509Certificate>? = null
    val trustedCertificates = ArrayList<Certificate>()
    val insecureHosts = ArrayList<String>()

    fun build(): mk.b_2 {
        val insecureHosts = ImmutableLists.copyOf(insecureHosts)
        val heldCertificate = identity
        // A private key whose format is null has no encoding, so it is rejected before any store
        // is created.
        if (heldCertificate != null && heldCertificate.a.private.format == null) {
            throw KeyStoreException("unable to support unencodable private key")
        }
        var chain: Array<out X509Certificate> = chain ?: arrayOf()
        chain = chain.copyOf()
        val password = CertificateDefaults.password

        // Put the held certificate, if any, in a key store.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream creates an empty store, which must happen before entries can
        // be set.
        keyStore.load(null, password)
        if (heldCertificate != null) {
            val certificateHaver = heldCertificate.b
            // The entry holds the identity's b certificate at index 0 followed by the chain, so a
            // chain of 2 gives a 3-slot array.
            val entryCertificates = arrayOfNulls<Certificate>(1 + chain.size)
            entryCertificates[0] = certificateHaver

            chain.copyInto(destination = entryCertificates, startIndex = 0, endIndex = chain.size, destinationOffset = 1)

            keyStore.setKeyEntry("private", heldCertificate.a.private, password, entryCertificates)
        }

        // Use it to build a key manager.
        val keyManagerFactory = KeyManagerFactory.getInstance(
            if (keyStore.provider.name == "BC") "PKIX" else KeyManagerFactory.getDefaultAlgorithm()
        )
        // The same password stores the key entry and unlocks it here. A BC key store provider
        // selects the PKIX algorithm instead of the platform default.
        keyManagerFactory.init(keyStore, password)
        val keyManagers = checkNotNull(keyManagerFactory.keyManagers)
        // Anything other than a single X509KeyManager throws IllegalStateException, so the cast
        // below cannot fail.
        check(keyManagers.size == 1 && keyManagers[0] is X509KeyManager) {
            "Unexpected key managers:${keyManagers.contentToString()}"
        }
        val keyManager = keyManagers[0] as X509KeyManager

        // Turn the certificates into a trust manager.
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
        trustStore.load(null, CertificateDefaults.password)
        // Aliases follow list position: cert_0, cert_1 and so on.
        trustedCertificates.forEachIndexed { index, certificate ->
            trustStore.setCertificateEntry("cert_$index", certificate)
        }

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(trustStore)
        val trustManagers = checkNotNull(trustManagerFactory.trustManagers)
        check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
            "Unexpected trust managers: ${trustManagers.contentToString()}"
        }
        val trustManager = trustManagers[0] as X509TrustManager
        // The trust manager is wrapped only when host names are listed.
        val trustManager2 = if (insecureHosts.isNotEmpty()) {
            InsecureHostsTrustManager(trustManager, insecureHosts)
        } else {
            trustManager
        }

        return mk.b_2(keyManager, trustManager2)
    }
}
