// Stand-in for an SDK-internal type (Remote Config's ConfigContainer) merged into app/dispatch/ActionRunnable.
package config;

import org.json.JSONObject;

public class ConfigSnapshot {
    public final JSONObject metadata = new JSONObject();
    public final JSONObject configs = new JSONObject();
}
