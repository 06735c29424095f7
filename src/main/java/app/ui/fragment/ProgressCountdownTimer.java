/*
 * Countdown timer shared by two dialogs and told apart by kind. Kind 1 fills the resume-playback
 * progress bar and resumes playback when it finishes. Kind 0 forwards the remaining time to the
 * promo dialog each second and does nothing when it finishes.
 */
package app.ui.fragment;

import android.os.CountDownTimer;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.zenvivex.mirelia.databinding.DialogResumePlaybackOverlayBinding;

public final class ProgressCountdownTimer extends CountDownTimer {
    public final int kind;
    public final DialogFragment host;

    /** Seven-second timer of the resume-playback dialog, ticking every 100 ms. */
    public ProgressCountdownTimer(ResumePlaybackDialog owner) {
        super(7000L, 100L);
        this.kind = 1;
        this.host = owner;
    }

    /** Countdown of the promo dialog, ticking every second. */
    public ProgressCountdownTimer(long remainingMs, PromoSubscriptionDialog owner) {
        super(remainingMs, 1000L);
        this.kind = 0;
        this.host = owner;
    }

    private void reset() {
    }

    @Override
    public void onFinish() {
        switch (kind) {
            case 0 -> {
            }
            // On expiry the resume dialog receives resumePlayback(true, false), the same call its
            // action 0 button makes.
            default -> ((ResumePlaybackDialog) host).resumePlayback(true, false);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (kind) {
            case 0 -> ((PromoSubscriptionDialog) host).updateCountdown(millisUntilFinished);
            default -> {
                DialogResumePlaybackOverlayBinding b = ((ResumePlaybackDialog) host).getBinding();
                // If the binding or the bar is null, the tick changes nothing.
                if (b != null) {
                    ProgressBar progressBar = b.playbackStartProgress;
                    if (progressBar != null) {
                        float total = 7000.0F;
                        // Progress is the elapsed share of seven seconds as a percentage: with
                        // 3500 ms left, elapsed is 3500, so progress is 3500 * 100 / 7000 = 50.
                        float elapsed = total - millisUntilFinished;
                        int progress = (int) (elapsed * 100 / total);
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }
}
