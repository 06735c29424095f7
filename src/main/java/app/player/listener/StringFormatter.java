package app.player.listener;

/**
 * String concatenations that the optimizer outlined from toString methods and messages.
 */
public final class StringFormatter {
    private StringFormatter() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    /** prefix + value, e.g. ("Unsupported view type: " , 3). */
    public static String format(int value, String prefix) {
        return prefix + value;
    }

    /** prefix + value + suffix, e.g. "PlaybackEndMessage(bookId=" 7 ")". */
    public static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String format(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String formatWithInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Appends value and then suffix to the builder and returns its text. */
    public static String buildWithInt(StringBuilder builder, String suffix, int value) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** prefix + id, e.g. ("progress_", 42) gives "progress_42". */
    public static String withPrefix(int id, String prefix) {
        return prefix + id;
    }
}
