/*
 * Declares, with no members of its own, the three service injector interfaces and Hilt's service
 * component that ServiceComponentImpl implements.
 */
package app.injection;

import app.playback.PlayerServiceEntryPoint;
import services.ServiceHandler;

import app.download.ServiceEntryPoint;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponentBase
    implements ServiceEntryPoint,
        ServiceHandler, PlayerServiceEntryPoint,
        ServiceComponent, GeneratedComponent {
}
