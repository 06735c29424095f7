// Stand-in for an SDK-internal type (the ad-measurement SDK's output device watcher) merged into app/injection/DispatchHandler:
// no output device is watched here, so the status stays UNKNOWN.
package app.omid.utils;

import app.omid.OutputDeviceStatus;

public final class OutputDeviceState {
    public static OutputDeviceStatus status = OutputDeviceStatus.UNKNOWN;
}
