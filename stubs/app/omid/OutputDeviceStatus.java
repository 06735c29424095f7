// Stand-in for an SDK-internal type (the ad-measurement SDK's output device status) merged into app/injection/DispatchHandler.
package app.omid;

public enum OutputDeviceStatus {
    UNKNOWN, NOT_DETECTED
}
