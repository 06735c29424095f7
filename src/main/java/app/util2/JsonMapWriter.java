/*
 * Writes a map of strings into a StringBuilder as a braced, comma-separated list of quoted keys,
 * each followed by its quoted value or a bare null.
 */
package app.util2;

import app.support.GeneralUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class JsonMapWriter {
    public static void appendJson(StringBuilder sb, HashMap map) {
        boolean stillFirst;
        sb.append("{");
        Set keySet = map.keySet();
        boolean first = true;
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            String value = (String) map.get(str);
            // A comma goes before every entry except the first, so an empty map yields just the
            // two braces.
            if (!first) {
                sb.append(",");
            }
            GeneralUtils.appendThree(sb, "\"", str, "\":");
            if (value == null) {
                sb.append("null");
                stillFirst = false;
            } else {
                GeneralUtils.appendThree(sb, "\"", value, "\"");
                stillFirst = false;
            }
            first = stillFirst;
        }
        sb.append("}");
    }
}
