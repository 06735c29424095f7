/*
 * Click handler for the resume-playback dialog: it cancels the dialog's timer first, then resumes
 * playback with flags chosen by action.
 */
package app.ui.fragment;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final ResumePlaybackDialog owner;

    public ActionClickListener(ResumePlaybackDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // Action 0 passes (true, false), the same call the timer makes when it runs out; any
            // other action value passes (false, true).
            case 0 -> {
                owner.cancelTimer();
                owner.resumePlayback(true, false);
            }
            default -> {
                owner.cancelTimer();
                owner.resumePlayback(false, true);
            }
        }
    }
}
