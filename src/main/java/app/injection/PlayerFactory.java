package app.injection;

import app.playback.StreamMediaSourceFactory;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

/**
 * Assisted factory of the player's media source factory: the controller is the one assisted
 * argument; everything else comes from the graph.
 */
public interface PlayerFactory {
  StreamMediaSourceFactory create(MediaPlaybackController controller);
}
