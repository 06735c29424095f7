/*
 * Polls a status service for incidents, at most once every five minutes per instance, and shows
 * the first published, unresolved incident in the main activity. The title is the incident name
 * plus its scheduled time, if any, and the Markdown message is rendered to HTML and then to a
 * Spanned. The notified flag stops repeat dialogs until the incident dialog's button clears it
 * through DialogClickListener. The class also owns the headers map shared with its
 * AuthCallAdapterFactory.
 */
package app.network

import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import app.misc.ApiConfig
import app.misc.AuthCallAdapterFactory
import com.zenvivex.mirelia.MireliaApplication
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.time.Clock
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class IncidentStatusChecker {
    /**
     * Starts at 0, so the first check always gets past the interval test.
     */
    private var lastCheckTime: Long = 0
    // The network module's state: which requests need auth, and the call adapter factory that
    // records them.
    val headers: LinkedHashMap<Int, Boolean> = LinkedHashMap()
    val callAdapterFactory: AuthCallAdapterFactory = AuthCallAdapterFactory(headers)
    var notified = false

    fun check(clock: Clock) {
        val now = clock.currentTimeMillis()
        // Returns early when less than INCIDENTS_API_TIMEOUT (300000 ms) has passed since the last
        // attempt.
        if (now - lastCheckTime < INCIDENTS_API_TIMEOUT) return
        var response: String? = null
        var stream: BufferedInputStream? = null
        var url: URL? = null
        var conn: HttpURLConnection? = null
        try {
            // Going through ApiConfig.rewrite lets the API base setting redirect this request as
            // well.
            url = URL(ApiConfig.rewrite("https://status.service.example/api/v1/incidents"))
            conn = FirebasePerfUrlConnection.instrument(
                    url.openConnection()
            ) as HttpURLConnection
            // Any IOException while connecting or reading is swallowed and leaves response null.
            val inputStream = conn.inputStream
            stream = BufferedInputStream(inputStream)
            BufferedReader(
                    InputStreamReader(
                            stream!!
                    )
            ).also { bufferedReader ->
                val stringBuilder = StringBuilder()
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                response = stringBuilder.toString()
            }
        } catch (ignore: IOException) {
        } finally {
            try {
                stream?.close()
            } catch (ignore: IOException) {
            }
            conn?.disconnect()
        }
        // The time is recorded after every attempt, successful or not, so a failed fetch also
        // waits the full interval.
        lastCheckTime = clock.currentTimeMillis()
        if (TextUtils.isEmpty(response)) return
        try {
            val serviceData: JSONArray = JSONObject(response ?: return).getJSONArray("data")
            var currentIncident: JSONObject? = null
            // Only the first published incident is considered.
            for (i in 0 until serviceData.length()) {
                val incident: JSONObject = serviceData.getJSONObject(i)
                val isVisible: Int = incident.getInt("visible")
                // The loop stops at the first published entry. If that entry is done, nothing is
                // shown, even if later entries are still open. For example, [hidden, done, open]
                // yields no dialog.
                if (isVisible != PUBLISHED_MESSAGE) continue
                val incidentStatus: Int = incident.getInt("status")
                if (incidentStatus != STATUS_DONE) {
                    currentIncident = incident
                }
                break
            }
            if (currentIncident == null) return
            val incidentName: String = currentIncident.getString("name")
            val incidentMsg: String = currentIncident.getString("message")
            val scheduledTime: String = currentIncident.getString("scheduled_at")
            val organizedIncidentMessage = StringBuilder(incidentName)
            if (scheduledTime != null && scheduledTime.isNotEmpty()) {
                val scheduledTime_Formatter = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.US
                )
                scheduledTime_Formatter.timeZone = TimeZone.getTimeZone(
                        TIMEZONE
                )
                // The time is parsed as local time in TIMEZONE and formatted in the device's
                // default zone and locale, as a medium date with a short time. A ParseException is
                // caught below and drops the whole notification.
                scheduledTime_Formatter.parse(scheduledTime)
                        ?.also { date: Date ->
                            organizedIncidentMessage.append(
                                    ": "
                            ).append(
                                    DateFormat.getDateTimeInstance(
                                            DateFormat.MEDIUM,
                                            DateFormat.SHORT
                                    ).format(
                                            date
                                    )
                            )
                        }
            }
            // The incident message is Markdown, rendered to HTML and then to a Spanned.
            val document = Parser.builder().build().parse(incidentMsg)
            val message: Spanned =
                    HtmlCompat.fromHtml(
                            HtmlRenderer.builder().build().render(document),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            // With no activity, nothing is shown and notified stays false, so the next check after
            // the interval tries again.
            val activity = MireliaApplication.getMainActivity()
            if (activity != null) {
                if (!notified) {
                    notified = true
                    val title = organizedIncidentMessage.toString()
                    // Posting to the main looper keeps the UI call on the main thread, whichever
                    // thread check runs on.
                    Handler(Looper.getMainLooper()).post {
                        activity.showMessage(
                                title,
                                message,
                                this@IncidentStatusChecker
                        )
                    }
                }
            }
        } catch (ignore: JSONException) {
        } catch (ignore: ParseException) {
        }
    }

    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms, or five minutes.
         */
        private const val INCIDENTS_API_TIMEOUT =
                5 * 60 * 1000
        private const val PUBLISHED_MESSAGE = 1
        private const val STATUS_DONE = 4
        private const val TIMEZONE = "Europe/Moscow"
    }
}
