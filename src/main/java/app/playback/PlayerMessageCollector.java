/*
 * Flow collector that drives PlayerService from three kinds of stream, chosen by kind. Kind 0
 * takes PlayerMessage values and stops playback only on a StopMessage. Kind 1 takes Boolean values
 * and stops on true. Any other kind takes RestartMessage values and reloads the service with the
 * message's book. emit returns Unit.INSTANCE directly in every branch and never suspends.
 */
package app.playback;

import androidx.media3.session.MediaController;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PlayerMessageCollector implements FlowCollector<Object> {

    public final int kind;
    public final PlayerService service;

    public PlayerMessageCollector(PlayerService service, int i) {
        this.kind = i;
        this.service = service;
    }

    @Override
    public final Object emit(Object object, Continuation<? super Unit> continuation) {
        final PlayerService ps = this.service;
        switch (kind) {
            case 0:
                PlayerMessage playerMessage = (PlayerMessage) object;
                if (playerMessage instanceof StopMessage) {
                    ps.stopPlayback(false, true);
                }
                return Unit.INSTANCE;

            case 1:
                if (((Boolean) object).booleanValue()) {
                    ps.stopPlayback(false, true);
                }
                return Unit.INSTANCE;

            default:
                RestartMessage restart = (RestartMessage) object;
                Book bookToPlay = restart.getBook();
                MediaPlaybackController controller = ps.getPlaybackController();
                MediaController mediaController = controller.getMediaController();
                // Read before stopPlayback so that it reflects the player as it was before the
                // restart. In Media3, states 1 (idle) and 4 (ended) give false, state 2
                // (buffering) gives true, and state 3 (ready) defers to isPlaying(), so a player
                // that is ready but not playing is not restarted.
                int playbackState = mediaController.getPlaybackState();
                // Buffering (state 2) counts as playing.
                boolean wasPlaying = true;
                if (playbackState != 1) {
                    if (playbackState != 2) {
                        if (playbackState == 3) {
                            wasPlaying = mediaController.isPlaying();
                        } else {
                            wasPlaying = false;
                        }
                    }
                } else {
                    wasPlaying = false;
                }
                ps.stopPlayback(false, false);
                ps.setCurrentBook(bookToPlay);
                ps.prepareCurrentBook();
                // Only a player that was active starts again; otherwise the new book is left
                // prepared but not started.
                if (wasPlaying) {
                    ps.getPlaybackController().startPlayback(false, null);
                }
                return Unit.INSTANCE;
        }
    }
}
