// Stand-in for an SDK-internal type (the ad-measurement SDK's holder of the UiModeManager) merged into app/injection/DispatchHandler:
// null until the SDK is set up, which it never is here.
package app.device;

import android.app.UiModeManager;

public final class UiModeHolder {
    public static UiModeManager uiModeManager;
}
