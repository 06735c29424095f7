package app.playback;

import com.zenvivex.mirelia.infrastructure.player.PlayerService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for PlayerService. BasePlayerService casts its generated component to this type
 * before injecting fields.
 */
@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = PlayerService.class)
@GeneratedEntryPoint
public interface PlayerServiceEntryPoint {}
