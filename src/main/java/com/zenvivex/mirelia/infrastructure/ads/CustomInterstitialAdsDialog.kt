/*
 * Shows a full-screen, title-less dialog that promotes either a YouTube or a Telegram channel,
 * depending on its AdProvider mode. The mode is set through create(), saved as its ordinal in
 * onSaveInstanceState and read back in onCreate, onCreateView and onViewCreated, so it survives
 * recreation. onCreateView fills the label, image and button from the mode. The subscribe button
 * notifies the listener and then opens the channel link, and the close button dismisses the
 * dialog. The listener gets onShow after the view is created, onAdClick on subscribe and onDismiss
 * on dismissal; it is not saved, so after recreation it is null and these calls are skipped.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogCustomInterstitialAdsBinding
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.Router
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class CustomInterstitialAdsDialog : DialogFragment()
{
    /**
     * Non-null only between onCreateView and onDestroyView, which is why every access goes through
     * a safe call.
     */
    private var binding:                DialogCustomInterstitialAdsBinding? = null

    private var listener:               InterstitialListener? = null

    /**
     * Stays YOUTUBE when the no-arg constructor runs and no saved state holds a mode.
     */
    private var mode:                   AdProvider = AdProvider.YOUTUBE

    @Inject lateinit var user:          User

    @Inject lateinit var router:        Router



    private fun onAdsClick()
    {
        listener?.onAdClick(mode)
    }

    private fun restoreState(savedInstanceState: Bundle?)
    {
        // Mode is only overwritten when the key exists, so a fresh instance keeps the mode given
        // to its constructor.
        if (savedInstanceState?.containsKey(modeKey) == true)
            // The saved value is an ordinal index into values(), so it stays correct only while
            // the enum order is the same at save and at restore.
            mode = AdProvider.values()[savedInstanceState.getInt(modeKey)]
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)

        // Runs after the mode is restored, although the style does not depend on the mode.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        restoreState(savedInstanceState)
        binding = DialogCustomInterstitialAdsBinding.inflate(inflater, container, false)

        // The when covers both providers, so each mode sets the label text, image, image
        // description and button text together.
        when(mode)
        {
            AdProvider.YOUTUBE -> {
                binding?.infoLabel?.setText(R.string.youtube_info)
                binding?.imageView?.setImageResource(R.drawable.youtube_channel_screenshot)
                binding?.imageView?.contentDescription = getString(R.string.youtube_channel)
                binding?.subscribeButton?.setText(R.string.open_youtube_channel)
            }
            AdProvider.TELEGRAM -> {
                binding?.infoLabel?.setText(R.string.telegram_info)
                binding?.imageView?.setImageResource(R.drawable.telegram_channel_screenshot)
                binding?.imageView?.contentDescription = getString(R.string.telegram_channel)
                binding?.subscribeButton?.setText(R.string.open_telegram_channel)
            }
        }

        binding?.subscribeButton?.setOnClickListener {
            // The listener hears the click before the link opens, using the mode that is current
            // at click time.
            onAdsClick()
            when(mode)
            {
                AdProvider.YOUTUBE -> {
                    LayoutUtils.openUrl("https://www.youtube.com/@examplechannel", it.context)
                }
                AdProvider.TELEGRAM -> {
                    LayoutUtils.openUrl("https://t.me/examplechannel", it.context)
                }
            }
        }

        binding?.closeButton?.setOnClickListener {
            dismiss()
        }

        return binding?.root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Cleared so the dialog does not keep the destroyed view hierarchy alive.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface)
    {
        // Reported before super.onDismiss runs.
        listener?.onDismiss(mode)
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        // Stores the ordinal that restoreState indexes back into AdProvider.values().
        outState.putInt(modeKey, mode.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)

        // onShow fires once each time the view is created.
        listener?.onShow(mode)
    }

    companion object
    {
        private const val modeKey = "mode"
        val TAG: String = CustomInterstitialAdsDialog::class.java.simpleName

        // The only shown way to attach a listener, so instances created any other way never report
        // events.
        fun create(mode: AdProvider, listener: InterstitialListener?): CustomInterstitialAdsDialog
        {
            val instance = CustomInterstitialAdsDialog(mode)
            instance.listener = listener

            return instance
        }
    }

    /**
     * When the system recreates the fragment, it uses the no-arg constructor, so the mode then
     * comes only from saved state.
     */
    constructor(mode: AdProvider) : this()
    {
        this.mode = mode
    }
}
