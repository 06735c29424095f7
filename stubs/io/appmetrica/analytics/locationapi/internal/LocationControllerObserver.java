// Stand-in for AppMetrica's location-controller observer (not served), as app/playback/PlaybackErrorRunnable
// hands one to Tb: a type with no members called.
package io.appmetrica.analytics.locationapi.internal;

public interface LocationControllerObserver {
}
