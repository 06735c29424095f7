// Stand-in for an SDK-internal type (the ad-measurement SDK's JSON helper) merged into app/injection/DispatchHandler:
// a view's geometry as a JSON object.
package app.omid.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonGeometry {
    public static JSONObject create(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException ignored) {
        }
        return state;
    }
}
