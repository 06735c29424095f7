/*
 * Null-tolerant blank check: null, empty and whitespace-only strings all count as blank.
 */
package app.util2;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern SIMPLE_PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

    private StringUtils() {
    }

    public static boolean isBlank(String str) {
        // trim removes characters up to and including space, so "  " becomes empty and returns
        // true.
        return str == null || str.trim().isEmpty();
    }
}
