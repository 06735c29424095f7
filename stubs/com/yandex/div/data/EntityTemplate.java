// Stand-in for DivKit's entity template type (com.yandex.div, not served), as app/template/TemplateLookup
// returns it: a parsed template, held and handed on.
package com.yandex.div.data;

public interface EntityTemplate {
}
