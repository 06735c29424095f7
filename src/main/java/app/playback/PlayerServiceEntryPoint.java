package app.playback;

import com.zenvivex.mirelia.infrastructure.player.PlayerService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for PlayerService. Hilt_PlayerService casts its generated component to this
 * type and injects the service's fields.
 */
@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = PlayerService.class)
@GeneratedEntryPoint
public interface PlayerServiceEntryPoint {
  void inject(PlayerService service);
}
