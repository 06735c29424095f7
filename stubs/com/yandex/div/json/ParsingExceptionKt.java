// Stand-in for DivKit's parsing errors (com.yandex.div, not served), as app/template/TemplateLookup throws
// one: a template id that no provider holds.
package com.yandex.div.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParsingExceptionKt {
    private ParsingExceptionKt() {
    }

    public static JSONException templateNotFound(JSONObject json, String templateId) {
        return new JSONException("Template '" + templateId + "' is missing in " + json);
    }
}
