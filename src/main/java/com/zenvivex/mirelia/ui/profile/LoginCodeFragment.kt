/*
 * Shows a login code that the server issues for an optional email address, counts down until the
 * code expires, and polls the server until the code is authorized. Once authorized, it opens a
 * site-token route and leaves the screen. setup requests a challenge unless one is already held,
 * then setupTimers fills the labels and starts two timers. One timer updates the expiry text every
 * second through tick. The other calls heartbeat every five seconds, and heartbeat uses
 * checkChallenge to fetch the current state. codeExpired stops both timers and shows a resend
 * button, which clears the challenge and runs setup again. The challenge survives recreation as a
 * serialized string in the saved state, and a local "user.login_finished" broadcast pops the
 * fragment.
 */
package com.zenvivex.mirelia.ui.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LoginCodeFragmentBinding
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.zenvivex.mirelia.infrastructure.models.ChallengeAuthBody
import com.zenvivex.mirelia.infrastructure.utils.LinkHandler
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@AndroidEntryPoint
class LoginCodeFragment : Hilt_LoginCodeFragment(), EventReceiver {

    @Inject
    lateinit var apiInterface: ApiInterface

    override val trackingScreenName: String = "Code login"

    override val title: String
        get() = getString(R.string.authorization)

    @Inject
    lateinit var trackingUtils: TrackingUtils


    /**
     * The poll request currently in flight, kept so that overlapping heartbeats share it; it is
     * replaced by each new request.
     */
    private var job: Deferred<AuthChallengeResponse.Challenge>? = null
    /**
     * The current challenge, or null before one is obtained. Its code is shown to the user, sent
     * when polling, and compared with each poll result to spot server error statuses.
     */
    private var challenge: AuthChallengeResponse.Challenge? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * Runs for the same span as countDownTimer but fires every five seconds to poll; it calls
     * codeExpired when it finishes.
     */
    private var heartbeatTimer: CountDownTimer? = null

    /**
     * Leaves the screen when a login completes, which is signalled by a local broadcast registered
     * in onCreate.
     */
    private val loginCompletionListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loginStateChanged()
        }
    }

    private var email: String? = null
    private var binding: LoginCodeFragmentBinding? = null

    companion object {
        private const val challengeKey = "challenge"
        private const val emailKey = "email"

        /**
         * The email is passed through the arguments so that it survives recreation; onCreate reads
         * it back.
         */
        fun newInstance(email: String?): LoginCodeFragment {
            return LoginCodeFragment().apply {
                arguments = Bundle().apply { putString(emailKey, email) }
            }
        }
    }

    // Reuses the request that is still running instead of starting a new one.
    private suspend fun checkChallenge(): AuthChallengeResponse.Challenge? {
        if (job?.isActive == true) {
            return job?.await()
        }
        val respDef = lifecycleScope.async(Dispatchers.IO) {
            // With no stored challenge there is nothing to poll, so a default Challenge is
            // returned and the server is not called.
            val code = challenge?.code ?: return@async AuthChallengeResponse.Challenge()

            // A failed poll returns the stored challenge, so nothing changes until the next poll.
            val resp = apiInterface.fetchChallenge(code).getOrNull()
                ?: return@async challenge ?: AuthChallengeResponse.Challenge()
            // A successful response that carries no challenge also yields a default Challenge.
            resp.challenge ?: AuthChallengeResponse.Challenge()
        }
        job = respDef

        return respDef.await()
    }

    /**
     * Called on timeout, on an authorized result with no token, and on a server error status.
     * After stopping both timers, the label switches to the primary colour and the resend button
     * appears.
     */
    private fun codeExpired() {
        countDownTimer?.cancel()
        countDownTimer = null
        heartbeatTimer?.cancel()
        heartbeatTimer = null
        binding?.expirationLabel?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.text_primary, null))
        binding?.expirationLabel?.setText(R.string.code_has_expired)
        binding?.resendCodeButton?.visibility = View.VISIBLE
    }

    // Polls the challenge state and opens the login route once it has been authorized.
    private fun heartbeat() {
        lifecycleScope.launch(Dispatchers.IO) {
            val resp = checkChallenge() ?: return@launch

            // Toasts, views and navigation have to run on the main thread.
            withContext(Dispatchers.Main) {
                val ctx = context
                if (resp.isAuthorized) {
                    val token = resp.token
                    // An authorization without a token cannot be used, so it is handled like an
                    // expired code and the user can resend.
                    if (token.isNullOrEmpty()) {
                        ctx?.let {
                            Toast.makeText(it, it.getString(R.string.auth_token_is_empty),
                                Toast.LENGTH_SHORT).show()
                        }
                        codeExpired()
                        return@withContext
                    }
                    // The token becomes part of a relative route; for example, token "abc" gives
                    // "auth/siteToken/abc".
                    val url = "auth/siteToken/$token"
                    // If the activity is not a MainActivity, nothing happens here and the next
                    // timer tick polls again.
                    val success = (activity as? MainActivity)?.openRoute(url, "login_code")
                            ?: return@withContext
                    if (success) {
                        // popBackStack can throw IllegalStateException after the state has been
                        // saved, and that case is ignored.
                        try {
                            (activity as? MainActivity)?.supportFragmentManager?.popBackStack()
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                } else if (resp.code != challenge?.code) {
                    // A code different from the stored one is an error status. "challenge_expired"
                    // expires silently, while any other code shows a toast first.
                    val errText = when (resp.code) {
                        "challenge_expired" -> null
                        "challenge_not_found" -> getString(R.string.challenge_not_found)
                        else -> getString(R.string.unknown_error)
                    }
                    if (errText != null) {
                        ctx?.let {
                            Toast.makeText(it, it.getString(R.string.failed_to_request_auth_code,
                                errText), Toast.LENGTH_SHORT).show()
                        }
                    }
                    codeExpired()
                }
            }
        }
    }

    /**
     * Also swallows IllegalStateException, so a broadcast that arrives after the state is saved
     * does not crash.
     */
    private fun loginStateChanged() {
        try {
            activity?.supportFragmentManager?.popBackStack()
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Called from onCreate, onCreateView and onViewCreated. A stored string that fails to parse
     * sets challenge to null, so setup requests a new one. A missing or empty string leaves
     * challenge unchanged.
     */
    private fun restoreState(bundle: Bundle?) {
        val bundle = bundle ?: return
        if (bundle.containsKey(challengeKey)) {
            val json = bundle.getString(challengeKey)
            if (!json.isNullOrEmpty()) {
                challenge = try {
                    AuthChallengeResponse.Challenge.parse(json)
                } catch (ignored: Throwable) {
                    null
                }
            }
        }
    }

    private fun setup() {
        // A held challenge, whether restored or kept, skips the network and only restarts the
        // timers.
        if (challenge != null) {
            setupTimers()
            return
        }
        // All content is hidden behind the progress bar while the request runs.
        binding?.resendCodeButton?.visibility = View.GONE
        binding?.expirationLabel?.visibility = View.GONE
        binding?.codeLabel?.visibility = View.GONE
        binding?.infoLabel?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            val cBody = ChallengeAuthBody().apply {
                email = this@LoginCodeFragment.email
            }
            val resultDeferred = apiInterface.requestChallenge(cBody)
            val resp = resultDeferred.getOrNull()
            // A null result means the request failed; that case is handled further down through
            // exceptionOrNull.
            if (resp != null) {
                withContext(Dispatchers.Main) {
                    // An unsuccessful response is treated as having no challenge, and its error
                    // code is read from resp.challenge.code.
                    val newChallenge = if (resp.success) resp.challenge else null
                    if (newChallenge == null) {
                        val errText = when (resp.challenge?.code) {
                            "user_not_found" -> getString(R.string.user_not_found)
                            "mail_error" -> getString(R.string.failed_to_send_email)
                            else -> getString(R.string.unknown_error)
                        }
                        Toast.makeText(context, errText, Toast.LENGTH_SHORT).show()
                        // On any error the fragment closes instead of offering a retry.
                        activity?.supportFragmentManager?.popBackStack()
                    } else {
                        challenge = newChallenge
                        setupTimers()
                    }
                    binding?.progressBar?.visibility = View.GONE
                }
            }

            val error = resultDeferred.exceptionOrNull() ?: return@launch
            withContext(Dispatchers.Main) {
                var errorTxt: String
                // Only an HttpException has an error body, which is parsed as a Challenge to read
                // its code. Other errors fall back to their localizedMessage, and then to the
                // generic text.
                val errorResp = if (error is HttpException) {
                    val json = error.response()?.errorBody()?.string()
                    try {
                        Gson().fromJson(json, AuthChallengeResponse.Challenge::class.java)
                    } catch (ignored: JsonParseException) {
                        null
                    }
                } else {
                    null
                }

                when (errorResp?.code) {
                    "user_not_found" -> getString(R.string.user_not_found)
                    "mail_error" -> getString(R.string.failed_to_send_email)
                    else -> error.localizedMessage ?: getString(R.string.unknown_error)
                }.also { errorTxt = it }
                activity?.let {
                    Toast.makeText(it, getString(R.string.failed_to_request_auth_code, errorTxt),
                        Toast.LENGTH_SHORT).show()
                }
                binding?.progressBar?.visibility = View.GONE
                try {
                    activity?.supportFragmentManager?.popBackStack()
                } catch (ignored: IllegalStateException) {
                }
            }
        }
    }

    private fun setupTimers() {
        binding?.progressBar?.visibility = View.GONE
        binding?.resendCodeButton?.visibility = View.GONE
        binding?.expirationLabel?.visibility = View.VISIBLE
        binding?.codeLabel?.visibility = View.VISIBLE
        binding?.infoLabel?.visibility = View.VISIBLE

        // The labels are already visible at this point, so a challenge without expiresAt shows
        // them without starting any timer.
        val challenge = challenge ?: return
        val endTimeMillis = challenge.expiresAt?.time ?: return
        // Milliseconds left until expiry; for example, expiresAt 90 000 ms ahead gives 90000,
        // shown as 90 seconds.
        val totalMillis = endTimeMillis - Date().time

        countDownTimer?.cancel()
        // An immediate tick fills the label before the timer's first callback.
        tick(totalMillis)

        binding?.expirationLabel?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.text_secondary, null))
        binding?.codeLabel?.text = challenge.code
        // With an email, the code is delivered by mail; without one, the user is shown a web link,
        // and the code is added as a query parameter when it is present.
        if (!email.isNullOrEmpty()) {
            binding?.infoLabel?.setText(R.string.enter_code_email)
        } else {
            val code = challenge.code
            val codeLinkTag = if (!code.isNullOrEmpty()) {
                String.format("<br/><a href=\"https://audiobooks.example/app?code=%s\">https://audiobooks.example/app</a><br/>", code)
            } else {
                "<br/><a href=\"https://audiobooks.example/app\">https://audiobooks.example/app</a><br/>"
            }
            val fullText = getString(R.string.enter_code_at_format, codeLinkTag)
            val spanString = SpannableString(fullText)
            Linkify.addLinks(spanString, Linkify.WEB_URLS)
            val htmlString = spanString.toString()
            // The HTML mode turns the anchor tag into a URLSpan, and the br tags into line breaks.
            val formatted = HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val spannableOut = SpannableStringBuilder(formatted)

            val spans = spannableOut.getSpans(0, formatted.length, URLSpan::class.java)
            for (span in spans) {
                // Each URLSpan is handed to LinkHandler.replaceSpan together with the builder, and
                // infoLabel gets LinkHandler's movement method below.
                LinkHandler.replaceSpan(spannableOut, span, requireContext(), null)
            }

            binding?.infoLabel?.movementMethod = LinkHandler.MovementHolder.getInstance()
            binding?.infoLabel?.text = spannableOut.subSequence(0, spannableOut.length)
        }

        val refreshPeriodMillis = TimeUnit.SECONDS.toMillis(1)
        countDownTimer = object : CountDownTimer(totalMillis, refreshPeriodMillis) {
            override fun onTick(millisUntilFinished: Long) {
                tick(millisUntilFinished)
            }

            override fun onFinish() {}
        }.also { it.start() }

        // A 60 000 ms code gives roughly twelve polls before onFinish calls codeExpired.
        val stepPeriod = TimeUnit.SECONDS.toMillis(5)
        heartbeatTimer = object : CountDownTimer(totalMillis, stepPeriod) {
            override fun onTick(tick: Long) = heartbeat()
            override fun onFinish() = codeExpired()
        }.also { it.start() }
    }

    private fun tick(millisUntilFinished: Long) {
        // Seconds are truncated, so 4 999 ms shows as 4 and the plural form is chosen from that
        // count.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
        binding?.expirationLabel?.let { label ->
            val plural = resources.getQuantityString(R.plurals.seconds_after, seconds, seconds)
            val textSuffix = getString(R.string.code_expires_in, plural)
            label.text = textSuffix
        }
    }

    /**
     * The receiver registered here stays active until onDestroy, so it outlives the view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email = arguments?.getString(emailKey)
        restoreState(savedInstanceState)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(loginCompletionListener, IntentFilter("user.login_finished"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Clearing the challenge forces setup to request a new code instead of reusing the old
        // one.
        binding = LoginCodeFragmentBinding.inflate(inflater, container, false).apply {
            resendCodeButton.setOnClickListener {
                challenge = null
                setup()
            }
        }
        restoreState(savedInstanceState)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loginCompletionListener)
    }

    /**
     * The timers write to the binding, so they stop with the view. After binding is cleared, the
     * binding?. calls in any pending callbacks do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        heartbeatTimer?.cancel()
        binding = null
    }

    /**
     * The challenge is stored as a string; restoreState parses it back with Challenge.parse.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        challenge?.let {
            outState.putString(challengeKey, it.serialize())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // restoreState runs before setup, so a saved challenge restarts its timers instead of
        // triggering a new request.
        restoreState(savedInstanceState)
        setup()
    }

    /**
     * Every event is forwarded with the "auth_challenge" category.
     */
    override fun sendEvent(eventName: String, value: Int) {
        trackingUtils.trackEvent(eventName, "auth_challenge", value)
    }

}
