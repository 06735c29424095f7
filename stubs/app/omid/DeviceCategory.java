// Stand-in for an SDK-internal type (the ad-measurement SDK's device category) merged into app/injection/DispatchHandler.
package app.omid;

public enum DeviceCategory {
    MOBILE, CTV, OTHER
}
