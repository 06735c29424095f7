/*
 * Small helpers used around billing and its screens: network trust setup, value conversions, view
 * and list updates, and opening the subscription dialog. Apart from appScope, the functions keep
 * no state of their own, so they can be called in any order. The ones that touch views, adapters
 * or fragments must run on the main thread, where Android allows those objects to be used.
 */
package app.billing

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.network.IncidentStatusChecker
import com.zenvivex.mirelia.R
import java.io.ByteArrayInputStream
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.LinkedHashSet
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import okhttp3.tls.HandshakeCertificates

/**
 * This scope runs on the main thread. SupervisorJob keeps one failing child from cancelling the
 * scope or its siblings, and nothing here ever cancels the scope, so work launched in it lasts as
 * long as the process.
 */
val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

fun OkHttpClient.Builder.applyLetsEncryptTrust(
    context: Context,
) {
    // Only API 25 and below get the bundled root; on later versions the builder is not touched at
    // all.
    if (Build.VERSION.SDK_INT <= 25) {
        // Any failure opening or reading the asset is logged and yields null, so the let block is
        // skipped and the builder keeps its previous SSL settings.
        runCatching {
            context.assets.open("isrgrootx1.pem").use { inputStream ->
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                String(buffer, Charsets.UTF_8)
            }
        }.onFailure {
            Logger2.logSevere(
                IncidentStatusChecker::class.java,
                "Error while loading Let's Encrypt root certificate: $it",
            )
        }.getOrNull()?.let { pemCertificateString ->
            // Create a CertificateFactory
            val certificateFactory = CertificateFactory.getInstance("X.509")

            // Convert the PEM string to an X509Certificate
            val certificateBytes = pemCertificateString.toByteArray()
            // generateCertificate reads the PEM text form directly, so no base64 decoding is done
            // here.
            val rootCa =
                certificateFactory.generateCertificate(ByteArrayInputStream(certificateBytes))

            // Build HandshakeCertificates using the custom CA certificate
            val handshakeCertificates =
                HandshakeCertificates.Builder().apply {
                    // Only this certificate is added to the builder, so the resulting trust
                    // manager accepts server chains that end at this root.
                    addTrustedCertificate(rootCa as X509Certificate)
                }.build()

            // Initialize SSLContext with the custom HandshakeCertificates
            val sslContext = Platform.get().newSSLContext().apply {
                // The same HandshakeCertificates supply both the key and trust managers, so the
                // socket factory and the trust manager handed to sslSocketFactory match.
                init(
                    arrayOf(handshakeCertificates.keyManager),
                    arrayOf(handshakeCertificates.trustManager),
                    SecureRandom(),
                )
            }

            // Set the SSL socket factory and trust manager for the OkHttpClient.Builder
            sslSocketFactory(
                sslContext.socketFactory,
                handshakeCertificates.trustManager,
            )
        }
    }
}

/**
 * Input must be an ISO-8601 instant in UTC form ending in Z. Text that does not parse throws
 * DateTimeParseException, which is not caught here.
 */
fun String.parseIsoDate(): Date =
    Date.from(Instant.from(DateTimeFormatter.ISO_INSTANT.parse(this)))

/**
 * Scaling to a single pixel with filtering blends the whole image into one colour, giving a rough
 * average. Any failure returns 0, which as an ARGB int is fully transparent black.
 */
fun Bitmap.sampleColor(): Int =
    kotlin.runCatching {
        val resized = Bitmap.createScaledBitmap(this@sampleColor, 1, 1, true)
        val color = resized.getPixel(0, 0)

        // createScaledBitmap can return the receiver itself when it is already 1×1. Recycling it
        // then would destroy the caller's bitmap, hence the identity check.
        if (this@sampleColor != resized) {
            resized.recycle()
        }

        color
    }.getOrDefault(0)

/**
 * Maps four fixed period texts to localised strings. Any other text, including a different
 * spelling or case, gives null, so callers pick their own fallback.
 */
fun getPeriodLabel(
    context: Context,
    input: String,
): String? =
    when (input) {
        "3 месяца" -> context.getString(R.string.subs_3_months)
        "1 год" -> context.getString(R.string.subs_1_year)
        "1 месяц" -> context.getString(R.string.subs_1_month)
        "7 дней" -> context.getString(R.string.subs_7_days)
        else -> null
    }

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE rather than INVISIBLE, so the view also gives up its space in the layout.
 */
fun View.hide() {
    visibility = View.GONE
}

// The same two under the name that Kotlin and Java callers use as a class.
object ViewUtils {
    /**
     * JvmStatic lets Java call ViewUtils.show(view) directly instead of going through INSTANCE.
     */
    @JvmStatic fun show(view: View) = view.show()
    @JvmStatic fun hide(view: View) = view.hide()
}

/**
 * Reports a block at startPos that changed length from oldSize to newSize: the overlapping rows
 * are reported as changed and the rest as removed or inserted. For 5 to 3 this gives
 * changed(startPos, 3) then removed(startPos + 3, 2); for 3 to 5 it gives changed(startPos, 3)
 * then inserted(startPos + 3, 2).
 */
fun RecyclerView.Adapter<*>.notifyRangeDiff(
    startPos: Int,
    oldSize: Int,
    newSize: Int,
) {
    val diff = newSize - oldSize
    if (diff < 0) {
        // Rows past newSize no longer exist, so only the first newSize rows are reported changed
        // before the tail is removed.
        notifyItemRangeChanged(startPos, newSize)
        notifyItemRangeRemoved(startPos + newSize, abs(diff))
    } else {
        if (diff > 0) {
            notifyItemRangeChanged(startPos, oldSize)
            notifyItemRangeInserted(startPos + oldSize, diff)
        } else {
            // With equal sizes, every row in the block is reported changed and none are added or
            // removed.
            notifyItemRangeChanged(startPos, oldSize)
        }
    }
}

/**
 * Removes repeats while keeping each element at its first position, e.g. [a, b, a, c] becomes [a,
 * b, c]. The lock comes from the caller and only guards against code that synchronizes on the same
 * object.
 */
fun <T> MutableList<T>.distinctInPlace(lock: Any) {
    synchronized(lock) {
        // LinkedHashSet keeps insertion order, and this copy must be taken before clear() empties
        // the list it reads from.
        val uniqueElements = LinkedHashSet(this)
        clear()
        addAll(uniqueElements)
    }
}

object CommonUtils {
    /**
     * The subscription offer over [activity]; [onClosed] runs once it is gone. The dialog takes its
     * billing, ads and api helpers from injection; the caller's are accepted for the same screen.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showSubscriptionScreen(
        user: com.zenvivex.mirelia.infrastructure.models.User,
        activity: androidx.fragment.app.FragmentActivity,
        source: String,
        adsProviders: app.ads.ProviderChooser?,
        billing: BillingManager?,
        api: com.zenvivex.mirelia.infrastructure.api.ApiInterface?,
        onClosed: () -> Unit,
    ) {
        val fm = activity.supportFragmentManager
        // Showing a fragment after the activity has saved its state throws IllegalStateException,
        // so the dialog is skipped and onClosed is not called in that case.
        if (fm.isStateSaved) return
        val dialog = app.ui.fragment.SubscriptionPurchaseDialog.newInstance(source)
        // onClosed is tied to the dialog's ON_DESTROY event rather than to any button, so it runs
        // however the dialog goes away.
        dialog.lifecycle.addObserver(androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) onClosed()
        })
        dialog.show(fm, app.ui.fragment.SubscriptionPurchaseDialog.TAG)
    }
}
