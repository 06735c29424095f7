/*
 * Shows a login code and its expiry countdown. Each time the view is created, a challenge saved in
 * instance state is restored, or a new one is requested from the API for the email. showCountdown
 * then fills in the code, the instructions and two countdown timers. resetToExpired stops them and
 * offers a resend, which drops the challenge and requests a fresh one. The challenge and the email
 * survive recreation through the saved bundle, and a local login-finished receiver stays
 * registered from onCreate to onDestroy.
 */
package app.login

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
import androidx.lifecycle.lifecycleScope
import app.billing.TrackingUtils
import app.billing.LinkSpans
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LoginCodeFragmentBinding
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.zenvivex.mirelia.infrastructure.models.ChallengeAuthBody
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.player.listener.ReceiverDispatcher
import app.ui.callbacks.ScreenEventListener

@AndroidEntryPoint
class LoginCodeFragment : HiltPlainFragment(), ScreenEventListener {

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var analyticsTracker: TrackingUtils

    /**
     * Null means no challenge yet: fetchChallenge then requests one, otherwise it only redraws the
     * countdown.
     */
    internal var challenge: AuthChallengeResponse.Challenge? = null
    /**
     * Sent as the username when a challenge is created; when non-empty, the info label shows the
     * email instruction instead of the link text.
     */
    internal var email: String? = null
    internal var binding: LoginCodeFragmentBinding? = null
    /**
     * The running poll; a new one starts only when none is active.
     */
    internal var scope: Deferred<AuthChallengeResponse.Challenge?>? = null
    /**
     * The expiry timer ticks every second and the resend timer every five; showCountdown replaces
     * them and they are cancelled with the view.
     */
    private var expiryTimer: CountDownTimer? = null
    private var resendTimer: CountDownTimer? = null

    /**
     * Registered for the "user.login_finished" local broadcast in onCreate and removed in
     * onDestroy.
     */
    private val loginReceiver: ReceiverDispatcher
            = ReceiverDispatcher(24, this)

    override fun getTitle(): String = getString(R.string.authorization)

    override fun logScreenEvent(screenType: Int, screenName: String) {
        analyticsTracker.logDepthScreenView(screenType, "screen", "auth_challenge")
    }

    /**
     * The request runs on the IO dispatcher, and its result is handled back on Main so that the
     * handlers may touch views; a successful but null response calls nothing.
     */
    fun fetchChallenge() {
        if (this.challenge != null) {
            showCountdown()
            return
        }

        binding?.resendCodeButton?.visibility = View.GONE
        binding?.expirationLabel?.visibility = View.GONE
        binding?.codeLabel?.visibility = View.GONE
        binding?.infoLabel?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            val result = apiInterface.createAuthChallenge(ChallengeAuthBody().apply { setUsername(email) })
            withContext(Dispatchers.Main) {
                result.onSuccess { it?.let { response -> requestLoginCode(response, this@LoginCodeFragment) } }
                    .onFailure { requestError(it, this@LoginCodeFragment) }
            }
        }
    }

    /**
     * Looks the held challenge up by its code. With no code, or when the answer holds none, an
     * empty Challenge is returned; a failed call returns the held challenge.
     */
    internal suspend fun requestChallenge(): AuthChallengeResponse.Challenge {
        return challenge?.code?.let {
            // A failed call keeps the held challenge, so a lost poll does not expire the code.
            val result = apiInterface.getAuthChallengeInfo(it).getOrNull()
                ?: return challenge ?: AuthChallengeResponse.Challenge()

            // If success or error - return anyway
            return result?.challenge ?: AuthChallengeResponse.Challenge()
        } ?: AuthChallengeResponse.Challenge()
    }

    /**
     * Called from onCreate, onCreateView and onViewCreated with the same bundle, so the repeats
     * reach the same result; without a non-empty saved string the current challenge is kept.
     */
    private fun restoreChallenge(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("challenge")) {
            val challengeString: String? = savedInstanceState.getString("challenge")
            if (!challengeString.isNullOrEmpty()) {
                // A saved value that can't be parsed leaves no challenge
                this.challenge = runCatching {
                    Gson().fromJson(challengeString,
                        AuthChallengeResponse.Challenge::class.java)
                }.getOrNull()
            }
        }
    }

    /**
     * The code views are shown before the checks, so a challenge without an expiry date leaves
     * them visible without a countdown. Remaining time is expiry minus now; for example, an expiry
     * 90,000 ms ahead gives 90 seconds on the label.
     */
    internal fun showCountdown() {
        binding?.progressBar?.visibility = View.GONE
        binding?.resendCodeButton?.visibility = View.GONE
        binding?.expirationLabel?.visibility = View.VISIBLE
        binding?.codeLabel?.visibility = View.VISIBLE
        binding?.infoLabel?.visibility = View.VISIBLE

        val challenge = this.challenge ?: return
        val challengeMillis = challenge.expireDate?.time ?: return
        val currentDateTime = Date().time
        val millisUntilFinished = challengeMillis - currentDateTime

        // Cancelling the previous expiry timer keeps two of them from updating the label when
        // showCountdown runs again.
        if (expiryTimer != null) {
            expiryTimer?.cancel()
        }

        updateExpiryLabel(millisUntilFinished)
        binding?.expirationLabel?.setTextColor(resources.getColor(R.color.text_secondary,
            null))

        binding?.codeLabel?.text = this.challenge?.code

        if (!email.isNullOrEmpty()) {
            binding?.infoLabel?.setText(R.string.enter_code_email)
        } else {
            val challengeCode = this.challenge?.code
            // The code goes into the link's query only when it is non-empty, so a missing code
            // yields the bare link.
            val url = if (!challengeCode.isNullOrEmpty()) {
                "<br/><a href=\"https://audiobooks.example/app?code=$challengeCode\">https://audiobooks.example/app</a><br/>"
            } else {
                "<br/><a href=\"https://audiobooks.example/app\">https://audiobooks.example/app</a><br/>"
            }
            val rawMarkup = getString(R.string.enter_code_at_format, url)
            val contentText = SpannableString(rawMarkup)
            Linkify.addLinks(contentText, Linkify.WEB_URLS)

            // Parsing as HTML turns the anchor in the format argument into a URLSpan, and each
            // such span is then recoloured through LinkSpans.
            val htmlText = HtmlCompat.fromHtml(contentText.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            val spannableBuilder = SpannableStringBuilder(htmlText)
            val spans: Array<out URLSpan> = spannableBuilder.getSpans(0,
                htmlText.length, URLSpan::class.java)

            for (span in spans) {
                LinkSpans.replaceUrlSpanWithLinkColor(spannableBuilder,
                    span, requireContext(), null)
            }

            // A movement method is needed for taps on the link spans to reach them.
            binding?.infoLabel?.movementMethod =
                LinkSpans.LinkTouchMovementMethod.instance
            binding?.infoLabel?.text = spannableBuilder.subSequence(0, spannableBuilder.length)
        }

        // Both timers run for the same remaining time; they differ only in their tick interval and
        // their last argument.
        expiryTimer = RefreshCountDownTimer(
            millisUntilFinished, this,
            TimeUnit.SECONDS.toMillis(1), 0
        ).start()
        resendTimer = RefreshCountDownTimer(
            millisUntilFinished, this,
            TimeUnit.SECONDS.toMillis(5), 1
        ).start()
    }

    /**
     * Truncates to whole seconds, so 59,900 ms shows 59, and that count also picks the plural
     * form.
     */
    fun updateExpiryLabel(millis: Long) {
        val expirationSeconds = TimeUnit.MILLISECONDS.toSeconds(millis).toInt()
        binding?.expirationLabel?.text = getString(R.string.code_expires_in,
            resources.getQuantityString(R.plurals.seconds_after,
                expirationSeconds, expirationSeconds))
    }

    /**
     * The email is restored here, before any view exists, so the first fetchChallenge can send it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreChallenge(savedInstanceState)
        savedInstanceState?.getString("email")?.let { email = it }

        val localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        localBroadcastManager.registerReceiver(loginReceiver,
            IntentFilter("user.login_finished"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every binding use in this class goes through a null check, so calls that arrive after
        // onDestroyView find no views to touch.
        binding = LoginCodeFragmentBinding.inflate(inflater, container, false)

        restoreChallenge(savedInstanceState)
        // Resending drops the expired challenge and creates a new one.
        binding?.resendCodeButton?.setOnClickListener {
            challenge = null
            fetchChallenge()
        }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        localBroadcastManager.unregisterReceiver(loginReceiver)
    }

    /**
     * Cancelling here stops timer ticks from running against the released binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        expiryTimer?.cancel()
        resendTimer?.cancel()
        binding = null
    }

    /**
     * The challenge is written as JSON for restoreChallenge to parse; the email is written even
     * when null.
     */
    override fun onSaveInstanceState(state: Bundle) {
        challenge?.let {
            val challengeString = Gson().toJson(it)
            state.putString("challenge", challengeString)
        }
        state.putString("email", email)
        super.onSaveInstanceState(state)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreChallenge(savedInstanceState)
        // Runs on every view creation: with a restored challenge this only redraws the countdown,
        // and without one it starts a new request.
        fetchChallenge()
    }

    /**
     * Clears both timers, switches the label to the primary colour with the expired text, and
     * shows the resend button; showCountdown sets the secondary colour back.
     */
    fun resetToExpired() {
        expiryTimer?.cancel()
        expiryTimer = null
        resendTimer?.cancel()
        resendTimer = null
        binding?.let {
            it.expirationLabel.setTextColor(resources.getColor(R.color.text_primary,
                null))
        }
        binding?.expirationLabel?.setText(R.string.code_has_expired)
        binding?.resendCodeButton?.visibility = View.VISIBLE
    }

    companion object
}
