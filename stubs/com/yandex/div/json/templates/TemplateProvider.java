// Stand-in for DivKit's template provider (com.yandex.div, not served), as app/template/TemplateLookup asks
// it: the template stored under an id, or null.
package com.yandex.div.json.templates;

import com.yandex.div.data.EntityTemplate;

public interface TemplateProvider {
    EntityTemplate get(String templateId);
}
