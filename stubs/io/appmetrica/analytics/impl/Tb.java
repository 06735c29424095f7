// Stand-in for an SDK-internal type of AppMetrica (not served) merged into app/playback/PlaybackErrorRunnable,
// whose kind 1 passes it a location-controller observer and a flag: no location is tracked here, so it does nothing.
package io.appmetrica.analytics.impl;

import io.appmetrica.analytics.locationapi.internal.LocationControllerObserver;

public class Tb {
    public static void a(Tb controller, LocationControllerObserver observer, boolean flag) {
    }
}
