/*
 * Looks up a named template through a `TemplateProvider` and returns it. If the provider has no
 * template under that name, it throws the not-found parsing error built from the JSON object being
 * parsed and the missing name.
 */
package app.template;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.json.ParsingExceptionKt;
import com.yandex.div.json.templates.TemplateProvider;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateLookup {
    public static EntityTemplate resolveTemplate(TemplateProvider templateProvider, String str, JSONObject jSONObject) throws JSONException {
        EntityTemplate entityTemplate = templateProvider.get(str);
        if (entityTemplate != null) {
            return entityTemplate;
        }
        throw ParsingExceptionKt.templateNotFound(jSONObject, str);
    }
}
